package com.pelvobex.app.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.app.R;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.MyLumyLocalCache;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The home: the saved lumys, and the ways to make a new one.
 */
public class MyLumysFragment extends PelvobexFragment {

    public static final String ROUTE = "MY_LUMYS_ROUTE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_lumys_layout, container, false);
        routeOnClick(rootView.findViewById(R.id.newLiveLumyButton), "LiveLumyFragment");
        routeOnClick(rootView.findViewById(R.id.getInspiredButton), "GetInspiredListFragment");

        final List<MyLumyLocalCache> lumys = pelvobexCore.getMyLumysDatabase().getAll();
        ListView listView = (ListView) rootView.findViewById(R.id.myLumysList);
        listView.setEmptyView(rootView.findViewById(R.id.myLumysEmpty));
        listView.setAdapter(new ArrayAdapter<MyLumyLocalCache>(getActivity(), R.layout.my_lumy_row, R.id.lumyLabel, lumys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MyLumyLocalCache lumy = getItem(position);
                ((TextView) row.findViewById(R.id.lumyLabel)).setText(
                        DateFormat.getDateTimeInstance().format(new Date(lumy.getShareDate())));
                return row;
            }
        });
        return rootView;
    }

    private void routeOnClick(View button, final String routeName) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pelvobexCore.getRouter().routeTo(routeName, new Bundle());
            }
        });
    }
}
