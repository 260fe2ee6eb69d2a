/*
 * Serializable record of one effect's download: the effect, a State from NEW through
 * ACQUIRE_FX_URL_DISPATCHED and SYS_DOWNLOAD_ENQUEUED to SYS_DOWNLOAD_FAILED or
 * SYS_DOWNLOAD_SUCCESS, and two attempt counters. It also keeps the time a signed URI was last
 * requested, which isSignedUriExpired compares against a 30 minute window. The counters only ever
 * increase here, and the MAX constants are limits to compare them with; nothing in this class
 * enforces those limits. Equality and hashing follow the effect alone.
 */
package pelvobex.com.effectssdk.download.process;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class FxDownloadProcess implements Serializable
{


    public static final int MAX_ACQUIRE_FX_URL_PROCESS_ATTEMPTS = 10;
    public static final int MAX_SYS_DOWNLOAD_PROCESS_ATTEMPTS = 25;
    public enum State {NEW,ACQUIRE_FX_URL_DISPATCHED,SYS_DOWNLOAD_ENQUEUED, SYS_DOWNLOAD_FAILED, SYS_DOWNLOAD_SUCCESS}
    private PelvobexEffect fx;
    /**
     * Every new process starts in NEW, with both counters at zero and no request date.
     */
    private State state = State.NEW;
    private int acquireFxUrlProcessAttemptsCount;
    private int sysDownloadProcessAttemptsCount;
    private Date fxGetSignedUriLastRequestDate;

    public PelvobexEffect getFx()
    {
        return fx;
    }

    public void incrementAcquireFxUrlProcessAttemptsCount()
    {
        this.acquireFxUrlProcessAttemptsCount++;
    }

    public void incrementSysDownloadProcessAttemptsCount()
    {
        this.sysDownloadProcessAttemptsCount++;
    }

    public void setFx(PelvobexEffect fx)
    {
        this.fx = fx;
    }

    public State getState()
    {
        return state;
    }

    public void setState(State state)
    {
        this.state = state;
    }

    public int getAcquireFxUrlProcessAttemptsCount()
    {
        return acquireFxUrlProcessAttemptsCount;
    }

    public int getSysDownloadProcessAttemptsCount()
    {
        return sysDownloadProcessAttemptsCount;
    }

    /**
     * True when no request date has been set. Otherwise it is false only while now is strictly
     * before the date plus 30 minutes. Example: a request at 10:00 gives false at 10:29 and true
     * from 10:30 on.
     */
    public boolean isSignedUriExpired()
    {
        if(fxGetSignedUriLastRequestDate != null)
        {
            long lastModified = fxGetSignedUriLastRequestDate.getTime();
            Calendar lastModifiedcalendar = Calendar.getInstance();
            lastModifiedcalendar.setTime(new Date(lastModified));
            lastModifiedcalendar.add(Calendar.SECOND, 30*60); // 30 minutes
            if(lastModifiedcalendar.getTime().after(Calendar.getInstance().getTime()))
            {
                return false;
            }
        }
        return true;

    }

    public void setFxGetSignedUriLastRequestDate(Date fxGetSignedUriLastRequestDate)
    {
        this.fxGetSignedUriLastRequestDate = fxGetSignedUriLastRequestDate;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two processes are equal only when both effects are non-null and equal, so a process
        // whose effect is null equals nothing, not even itself.
        if(o == null || ! (o instanceof FxDownloadProcess))
            return false;

        FxDownloadProcess theOther = (FxDownloadProcess) o;
        if(this.fx != null && theOther.fx != null)
            return this.fx.equals(theOther.fx);

        return false;
    }

    @Override
    public int hashCode()
    {
        // The effect's, so equal processes hash alike.
        return fx != null ? fx.hashCode() : 0;
    }
}
