/*
 * Tracks, under the object's lock, the state of one fast-play edit upload. setAsStarted marks it
 * running. One of the three setAsCompleted methods then stops it as a success, as a bad response
 * (keeping the reply) or as an error (keeping the throwable). Callers poll the synchronized
 * getters, so writer and readers always see the flags set together.
 */
package pelvobex.com.lumyseditor.publish.fastplay;

import com.pelvobex.core.service.PelvobexResponse;

import retrofit2.Response;

public class FastPlayEditLumySync {

	private boolean isRunning = false;

	private Response<PelvobexResponse> lastResponse;
	private Throwable throwable;
	private boolean isSuccess = false;
    private boolean isBadResponse = false;

    private String processLocalKey;
    private boolean started = false;

	public synchronized boolean isBadResponse() {
		return isBadResponse;
	}

	public synchronized boolean hasStarted() {
		return this.started ;
	}

    public synchronized void setAsStarted() {
        this.isRunning = true ;
    	this.started = true;
    }

	public synchronized void setAsCompletedSuccess() {
		this.isRunning = false ;
		this.isSuccess = true ;
	}

	/**
	 * Both this and the error outcome leave isSuccess false; only this one sets isBadResponse, and
	 * it leaves any earlier throwable in place.
	 */
	public synchronized void setAsCompletedBadResponse(Response<PelvobexResponse> response) {
		this.isRunning = false ;
		this.isSuccess = false ;
		this.isBadResponse = true;
		this.lastResponse = response;
	}

	/**
	 * Clears isBadResponse, so an error reported after a bad response replaces that outcome in the
	 * flags.
	 */
	public synchronized void setAsCompletedWithErrors(Throwable throwable) {
		this.isRunning = false;
        this.isSuccess = false;
        this.isBadResponse = false;
		this.throwable = throwable;
	}

    public synchronized Throwable getThrowable() {
		return this.throwable;
	}

	public synchronized boolean isSuccess() {
		return this.isSuccess;
	}

    public synchronized void setProcessLocalKey(String processLocalKey) {
		this.processLocalKey = processLocalKey;
	}

    public synchronized String getProcessLocalKey() {
        return this.processLocalKey;
    }

	public synchronized boolean isRunning() {
		return  this.isRunning;
	}
}
