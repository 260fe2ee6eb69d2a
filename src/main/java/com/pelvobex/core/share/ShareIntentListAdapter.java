/*
 * Turns an array of share targets into grid cells that show each app's label and icon, and starts
 * a share when a cell is tapped. Items are held as plain Objects but each is cast to ResolveInfo,
 * so the array must hold only ResolveInfo. A row's position reaches the click handler as text in
 * the icon's content description. The share call is wrapped in the core progress dialog.
 */
package com.pelvobex.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.R;
import com.pelvobex.core.models.LumyLocalCache;

public class ShareIntentListAdapter extends BaseAdapter {
	private Context context;
    private Object[] items;
    private String user;
    private LumyLocalCache lumy;

	public ShareIntentListAdapter(Context context,  Object[] items,LumyLocalCache lumyLocalCache, String user) {
		this.context = context;
        this.lumy = lumyLocalCache;
        this.items = items;
		this.user = user;
	}

	public Object getItem(int position) {
		return items[position];
	}

	/**
	 * Every item reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public int getCount() {
		return items.length;
	}

	/**
	 * A fresh row is inflated on every call and the recycled view is not reused. The context must
	 * be an Activity, or the cast throws ClassCastException.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		
		
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		// get your custom_layout for each row and get a reference to the icon
		// and text
		View rowView = inflater.inflate(R.layout.share_dialog, null, true);
		TextView shareName = (TextView) rowView.findViewById(R.id.shareName);
		ImageView imageShare = (ImageView) rowView.findViewById(R.id.shareImage);
		String name;
		Drawable icon;
		// Label and icon come from the target activity's own resources when it declares a non-zero
		// resource id, and otherwise from its application's defaults. If the application's
		// resources cannot be found, both fall back to the application's label and icon.
		try {
			Resources res = context.getPackageManager()
					.getResourcesForApplication(
							((ResolveInfo)items[position]).activityInfo.applicationInfo);
			if (((ResolveInfo)items[position]).activityInfo.labelRes != 0) {
                name = res.getString(((ResolveInfo)items[position]).activityInfo.labelRes);
			} else {
                name = ((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
			}
			if (((ResolveInfo)items[position]).activityInfo.icon != 0) {
                icon = res.getDrawable(((ResolveInfo)items[position]).activityInfo.icon);
			} else {
                icon = ((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(context
						.getPackageManager());
			}
		} catch (PackageManager.NameNotFoundException e) {
            name = ((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
            icon = ((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(context
					.getPackageManager());
		}

		// change the row name to the app name
		shareName.setText(name);
		// change the row icon to the app icon
		imageShare.setImageDrawable(icon);
		// The position is stored as text for the click handler, so position 3 becomes "3".
		imageShare.setContentDescription(position + "");

		rowView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                PelvobexCore.getProgressDialog(context).show();
                // first get the icon, from this get the position and then
				// perform the intent for this
				// activity
				ImageView img = (ImageView) v.findViewById(R.id.shareImage);
				// This parses the stored text back, for example "3" to 3, so the tap shares the
				// item this row was built for. The local variable shadows getView's position.
				int position = Integer.parseInt(img.getContentDescription().toString());

				PelvobexSharing.shareLumyNew(context, lumy, user, (ResolveInfo)items[position]);

				// The dialog is shown before the share call and dismissed after it returns, using
				// the same getProgressDialog(context) lookup both times.
				PelvobexCore.getProgressDialog(context).dismiss();

			}
		});

		return rowView;
	}

}
