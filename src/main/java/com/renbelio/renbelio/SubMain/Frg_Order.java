/*
 * Shows one tab of the user's orders. newInstance stores the tab position and the full booking
 * list in the fragment's arguments, which Android keeps when it re-creates the fragment.
 * onCreateView reads them back, keeps only the bookings that belong to this tab, and shows them in
 * a ListView through Adptr_CurBooking. When none match, it shows the nodata view instead.
 */
package com.renbelio.renbelio.SubMain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renbelio.renbelio.Adap.Adptr_CurBooking;
import com.renbelio.renbelio.Frame.F_Booking;
import com.renbelio.renbelio.R;

import java.util.ArrayList;

// One tab of Orders: position 0 the new orders (status 0, 1), 1 the completed ones (2 delivered, 3/4/5 cancelled)
public class Frg_Order extends Fragment {

    public static Frg_Order newInstance(int position, ArrayList<F_Booking> bookings) {
        Frg_Order fragment = new Frg_Order();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("bookings", bookings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_order, container, false);
        int position = getArguments().getInt("position");
        ArrayList<F_Booking> bookings = (ArrayList<F_Booking>) getArguments().getSerializable("bookings");
        ArrayList<F_Booking> al = new ArrayList<>();
        for (int i = 0; i < bookings.size(); i++) {
            String status = bookings.get(i).getStatus();
            boolean isNew = status.equalsIgnoreCase("0") || status.equalsIgnoreCase("1");
            // Keeps a booking when its newness matches the tab. For example, status "1" passes on
            // tab 0 and "2" passes on tab 1. Any position other than 0 acts as the completed tab,
            // and any status other than "0" or "1" counts as completed.
            if (isNew == (position == 0)) {
                al.add(bookings.get(i));
            }
        }
        view.findViewById(R.id.nodata).setVisibility(al.size() == 0 ? View.VISIBLE : View.GONE);
        ((ListView) view.findViewById(R.id.lvOrder)).setAdapter(new Adptr_CurBooking(getActivity(), al));
        return view;
    }
}
