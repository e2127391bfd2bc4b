/*
 * Supplies the three fragments of the main pager by position. The start page builds a padded text
 * view from an HTML string resource. The calculators page lists fixed titles and opens the
 * matching activity on a tap.
 */
package com.fennetor.proton;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetor.proton.calc.CalcIddActivity;
import com.fennetor.proton.calc.CalcInverterActivity;
import com.fennetor.proton.calc.CalcIpActivity;
import com.fennetor.proton.calc.CalcLightingActivity;
import com.fennetor.proton.calc.CalcPowerActivity;
import com.fennetor.proton.calc.CalcRailsActivity;
import com.fennetor.proton.calc.CalcSolarActivity;

/**
 * The main pager: 0 the start page, 1 the measurement protocols, 2 the calculators.
 */
public class ProtonTabsAdapter extends FragmentPagerAdapter
{
    public ProtonTabsAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        // Must match the cases of getItem, which cover positions 0 to 2.
        return 3;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 1:
                return new MeasFragment();
            case 2:
                return new CalculatorsFragment();
            // Also covers position 0, the start page.
            default:
                return new StartFragment();
        }
    }

    /**
     * The start page: what the program is.
     */
    public static class StartFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            TextView tv = new TextView(getActivity());
            // Converts 16 dp to pixels. For example, a density of 2.0 gives 32 px of padding on
            // each side.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setText(Html.fromHtml(getString(R.string.helpAboutProgram)));
            return tv;
        }
    }

    /**
     * The calculators page: each row opens its calculator.
     */
    public static class CalculatorsFragment extends ListFragment
    {
        /**
         * Parallel to SCREENS: row i shows TITLES[i] and opens SCREENS[i]. For example, row 6
         * "Rezystancja w temperaturze" opens ResRTempActivity. A new calculator has to be added to
         * both arrays at the same index.
         */
        static final String[] TITLES = {
                "Obciążalność przewodów", "Obwód AC", "Instalacja PV", "Stopień ochrony IP",
                "Punkty pomiarowe oświetlenia", "Szyny zbiorcze", "Rezystancja w temperaturze",
                "Falownik" };
        static final Class<?>[] SCREENS = {
                CalcIddActivity.class, CalcPowerActivity.class, CalcSolarActivity.class,
                CalcIpActivity.class, CalcLightingActivity.class, CalcRailsActivity.class,
                ResRTempActivity.class, CalcInverterActivity.class };

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            setListAdapter(new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, TITLES));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id)
        {
            // The position indexes SCREENS directly, so the two arrays must be the same length.
            startActivity(new Intent(getActivity(), SCREENS[position]));
        }
    }
}
