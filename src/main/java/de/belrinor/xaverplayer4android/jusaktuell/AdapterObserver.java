/*
 * Forwards change and invalidation notices from one section adapter to the
 * SectionHeaderListAdapter that registered it, so the combined list redraws whenever any section's
 * data changes.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {
    final SectionHeaderListAdapter adapter;

    private AdapterObserver(SectionHeaderListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    AdapterObserver(SectionHeaderListAdapter adapter, byte marker) {
        this(adapter);
    }

    @Override
    public final void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
