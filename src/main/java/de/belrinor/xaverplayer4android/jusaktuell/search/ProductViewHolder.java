package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.widget.TextView;

/**
 * In diesem Objekt sind zum anzeigen benötigte Textviews zur Kurzzeitspeicherung
 * enthalten, wird in {@link ProductListAdapter} verwendet
 */
final class ProductViewHolder
{
    /**
     * Cached once per row so that recycled rows skip findViewById.
     */
    TextView titleView; // Titel
    TextView subtitleView; // Untertitel
    TextView countView; // Anzahl der Suchergebnisse
}
