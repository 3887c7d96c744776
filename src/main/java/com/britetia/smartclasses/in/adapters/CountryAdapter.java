/*
 * Feeds a list of Country objects to a spinner, inflating a fresh country_spinner_layout row per
 * position and showing only the country name. getItem returns null and getItemId returns 0, so
 * callers must read the selected country from their own list by position. getDefaultPosition gives
 * the index to preselect.
 */
package com.britetia.smartclasses.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetia.smartclasses.in.R;
import com.britetia.smartclasses.in.model.Country;

import java.util.List;

public class CountryAdapter extends BaseAdapter {
    private static final String TAG = "CountriesAdapter";
    Context moContext;
    LayoutInflater moInflater;
    List<Country> moCountryDataList;

    public CountryAdapter(Context moContext, List<Country> moCountryDataList)
    {
        this.moContext = moContext;
        this.moCountryDataList = moCountryDataList;
        this.moInflater = LayoutInflater.from(moContext);
    }
    @Override
    public int getCount() {
        return moCountryDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View lView = moInflater.inflate(R.layout.country_spinner_layout, null);
        TextView lTxtCountry = lView.findViewById(R.id.txtCountryName);
        lTxtCountry.setText(moCountryDataList.get(i).getCountryName());
        return lView;
    }

    /**
     * Returns the index of the last country flagged as default, or 0 when none is flagged or the
     * list is empty. For example, flags [false, true, true] give 2.
     */
    public int getDefaultPosition() {
        int liPos = 0;
        int liDefaultPos = 0;
        for (Country loCountry : moCountryDataList) {
            if (loCountry.isDefault()) {
                liDefaultPos = liPos;
            }
            liPos++;
        }
        return liDefaultPos;
    }
}
