/*
 * Shows a single-choice list of the countries held in resources, with the given country checked,
 * or the saved one when none is given. A tap reports the country to the listener and then closes
 * the list. The static show method is the path that fills selected and listener before the dialog
 * appears. Both live only in instance fields.
 */
package gz.calrovia.lsecg.login4.selectcountry;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import gz.calrovia.lsecg.R;

import java.util.List;

/**
 * Lists the countries of {@link CountryConstants}; a tap hands the chosen one to the listener and
 * closes the list. The current choice is checked.
 */
public class CountrySelectDialog extends DialogFragment {
    private CountryBean selected;
    private OnCountrySelectListener listener;

    public interface OnCountrySelectListener {
        void onSelected(CountryBean country);
    }

    public static CountrySelectDialog show(Context context, FragmentManager manager, CountryBean selected,
                                           OnCountrySelectListener listener) {
        CountrySelectDialog dialog = new CountrySelectDialog();
        // A null choice falls back to the saved country, which in turn falls back to the first
        // entry of the list.
        dialog.selected = selected != null ? selected : CountryConstants.getSavedCountry();
        dialog.listener = listener;
        dialog.show(manager, "country_select");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<CountryBean> countries = CountryConstants.getCountries(getActivity());
        ListView list = new ListView(getActivity());
        list.setId(R.id.lv_country);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, countries));
        for (int i = 0; i < countries.size(); i++) {
            // The check is found by calling code rather than by object identity, because the list
            // is rebuilt from resources each time. A code that is not in the list leaves no row
            // checked.
            if (selected != null && countries.get(i).code.equals(selected.code)) list.setItemChecked(i, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same countries list that the adapter shows, so it picks the
                // tapped entry.
                if (listener != null) listener.onSelected(countries.get(position));
                // Dismissing with state loss allowed lets a tap close the list even after the
                // activity has saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.login_select_country);
        dialog.setContentView(list);
        return dialog;
    }
}
