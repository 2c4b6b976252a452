/*
 * Builds the settings screen: version display, save-login checkbox, clear-history and reset
 * buttons, a text-size chooser and a list of deleted products that can be restored. Each of these
 * controls gets its own listener object holding this fragment. The text-size row opens a context
 * menu through TextSizeClickListener, and the choice comes back to onContextItemSelected, which
 * saves it in the shared preferences. Restoring a product calls updateDeletedProductList to
 * refresh the list.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    @SuppressWarnings("unused")
    private final String TAG = SettingsFragment.class.getSimpleName();

    private TextView textSizeLabel;

    public SettingsFragment() {
    }

    /**
     * Aktualisiert die Liste der gelöschten Produkte und blendet sie aus, wenn sie leer ist.
     */
    static void updateDeletedProductList(SettingsFragment fragment) {
        // Works on the fragment's current view, so it must only be called while that view exists.
        ListView list = (ListView) fragment.getView().findViewById(R.id.deletedProductList);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

        // Once hidden, the container is not shown again here; only onCreateView builds a fresh
        // one.
        if (list.getAdapter().getCount() == 0) {
            fragment.getView().findViewById(R.id.deleted_product_list_container).setVisibility(View.GONE);
        }
    }

    private void setTextSizeLabel(String label) {
        textSizeLabel.setText(label);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // An item outside the three sizes leaves 0, which is then stored as the font size.
        int textSize = 0;
        if (item.getItemId() == R.id.small_sized) {
            textSize = XaverApplication.getConfig().settings.fontSize.small.size;
        } else if (item.getItemId() == R.id.normal_sized) {
            textSize = XaverApplication.getConfig().settings.fontSize.normal.size;
        } else if (item.getItemId() == R.id.large_sized) {
            textSize = XaverApplication.getConfig().settings.fontSize.large.size;
        }

        // commit writes the preference synchronously before the label changes.
        XaverApplication.prefs.edit().putInt("pref_font_size", textSize).commit();

        // The label shows the chosen menu item's own title.
        setTextSizeLabel(item.getTitle().toString());

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        int viewId = v.getId();

        // Only the text-size row gets the size menu; any other registered view gets no items.
        if (viewId == R.id.textsize_selector_layout) {
            getActivity().getMenuInflater().inflate(R.menu.change_textsize_settings_menu, menu);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings, container, false);

        // ### Optionen ###

        TextView divider = (TextView) view.findViewById(R.id.settingDivider);
        divider.setText(R.string.navigation_settings);


        // ### Produktwiederherstellung ###

        TextView productRestoreHeader = (TextView) view.findViewById(R.id.section_title);
        productRestoreHeader.setText(R.string.settings_group_restore_products);

        TextView versionMain = (TextView) view.findViewById(R.id.main_text);
        versionMain.setText(R.string.version);

        // ### Versionsnummer ###

        TextView versionSub = (TextView) view.findViewById(R.id.sub_text);

        // This value is shown if the package lookup fails.
        String version = "1.0";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        versionSub.setText(version);

        // ### "Anmeldedaten speichern" ###

        CheckBox saveLoginData = (CheckBox) view.findViewById(R.id.save_login_data);
        // The listener is attached before setChecked, so applying the stored value may call it and
        // write the same value back.
        saveLoginData.setOnCheckedChangeListener(new SaveLoginListener(this));

        boolean save = XaverApplication.prefs.getBoolean("pref_save_logindata", false);
        saveLoginData.setChecked(save);

        // ### "Gesamtchronik löschen" ###

        Button clearHistory = ((Button) view.findViewById(R.id.clear_history));
        clearHistory.setOnClickListener(new ClearHistoryButtonListener(this));

        // ### "Textgröße" ###

        TextView textSize = (TextView) view.findViewById(R.id.select_text_size);
        textSize.setText(R.string.choose_fontsize);

        RelativeLayout selectTextSize = (RelativeLayout) view.findViewById(R.id.textsize_selector_layout);
        selectTextSize.setOnClickListener(new TextSizeClickListener(this));

        textSizeLabel = (TextView) view.findViewById(R.id.current_text_size);

        // Without a stored value, the configured normal size is assumed.
        int txtSize = XaverApplication.prefs.getInt("pref_font_size", XaverApplication.getConfig().settings.fontSize.normal.size);

        String txtSizeLabel;
        // The stored size is matched against the configured sizes in the order small, normal,
        // large; no match leaves the label empty.
        if (XaverApplication.getConfig().settings.fontSize.small.size == txtSize) {
            txtSizeLabel = getString(R.string.fontsize_small);
        } else if (XaverApplication.getConfig().settings.fontSize.normal.size == txtSize) {
            txtSizeLabel = getString(R.string.fontsize_normal);
        } else if (XaverApplication.getConfig().settings.fontSize.large.size == txtSize) {
            txtSizeLabel = getString(R.string.fontsize_large);
        } else {
            txtSizeLabel = "";
        }

        setTextSizeLabel(txtSizeLabel);

        // ### App-Reset ###

        Button resetApplication = (Button) view.findViewById(R.id.reset_application);
        resetApplication.setOnClickListener(new ResetClickListener(this));

        // Gelöschte Produkte
        View deletedProductListContainer = view.findViewById(R.id.deleted_product_list_container);

        // This list is handed to the adapter and shared with RestoreProductClickListener, which
        // removes restored products from it.
        List<Product> deleted = new ArrayList<Product>();
        // Each stored deleted ID is looked up in ProductStore to get the product shown in its row.
        for (String productId : XaverApplication.getDeletedProductIds()) {
            Product product = ProductStore.getProduct(productId);
            deleted.add(product);
        }

        DeletedProductAdapter deletedProductAdapter = new DeletedProductAdapter(this,
                getActivity(), deleted);

        ListView deletedProductList = (ListView) view.findViewById(R.id.deletedProductList);
        deletedProductList.setAdapter(deletedProductAdapter);

        // The container starts hidden when nothing has been deleted.
        if (deleted.isEmpty()) {
            deletedProductListContainer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
