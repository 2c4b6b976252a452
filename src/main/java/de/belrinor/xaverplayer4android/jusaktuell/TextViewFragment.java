/*
 * Shows the MESSAGE string from the fragment arguments in a single text view. The view is looked
 * up in onCreateView and filled in onStart, which the fragment lifecycle runs afterwards. Without
 * arguments, the text stays as the layout sets it.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TextViewFragment extends Fragment {
    private TextView contentView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_view, container, false);

        contentView = (TextView) view.findViewById(R.id.text_view_content);

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Bundle args = getArguments();

        if (args != null) {
            String message = args.getString("MESSAGE");
            contentView.setText(message);
        }
    }
}
