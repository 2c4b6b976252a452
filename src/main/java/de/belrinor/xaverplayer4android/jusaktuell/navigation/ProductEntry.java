/*
 * Represents one downloaded product in the library list. Opening it first checks whether the
 * product page has TOC children; if so, the TOC is shown with the product title as its first
 * label. The page itself is loaded when there is no TOC or the activity is in dual-pane mode, and
 * ProductOpenRunnable is passed to loadProductPage. Binding fills the product_item row with the
 * title and an icon file named after the title's first word, and hides the remaining row fields.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.TocDao;

import java.io.File;
import java.util.ArrayList;

/**
 * Ein Eintrag in der Liste der geladenen Produkte in der Bibliothek
 *
 */
public final class ProductEntry extends ListEntry {
    MainActivity activity;

    /** Id des Produkts */
    private String productId;
    private int pageId;

    public ProductEntry(final String title, final MainActivity activity, final String productId,
            final int pageId) {
        super( title );
        this.activity = activity;
        this.productId = productId;
        this.pageId = pageId;
        // Set after super so the row uses product_item; this also makes ListEntry.bindRow skip its
        // toc_item branch.
        this.layoutRes = R.layout.product_item;
    }

    @Override
    public final void open(final Fragment fragment) {
        // hasToc is true when the product has TOC children, and then the TOC is opened as well.
        boolean hasToc = TocDao.hasChildren( this.productId, this.pageId );
        if( hasToc ) {
            ArrayList chainLabel = new ArrayList();
            chainLabel.add( this.title );
            this.activity
                .loadProductToc( this.productId, (int) TocDao.getPageRowId( this.productId, this.pageId ),
                                 this.pageId, chainLabel );
        }

        // With a TOC the page is loaded only in dual-pane mode, while without one the page is
        // always loaded.
        if( !hasToc || this.activity.dualPane ) {
            this.activity.loadProductPage( this.productId,
                                           PageStore.getPageNameById( productId, this.pageId ),
                                           "",
                                           new ProductOpenRunnable( this ),
                                           hasToc );
        }
    }

    @Override
    public final void bindRow( View layout ) {

        super.bindRow( layout );

        // Produkt-Titel:
        TextView title = (TextView) layout.findViewById( R.id.title );
        title.setText( this.title );
        title.setMaxLines( 1 );
        title.setEllipsize( TextUtils.TruncateAt.END );

        // Produkt-Icon:
        String display = this.title;

        ImageView iconView = (ImageView) layout.findViewById( R.id.productIcon );
        StringBuilder path = new StringBuilder();

        // Grupperung der Produkte: die Kuerzung des Labels muss bis zum ersten
        // Leerzeichen erfolgen.

        int endPos = display.indexOf( " " );

        // Ohne Leerzeichen im Produktnamen wird "1" als Icon-Name verwendet.
        if( endPos == -1 ) {
            path.append( "1" );
        } else {
            // For example, the title "ABC Kommentar" gives ABC.png, while a title without spaces
            // such as "ABC" gives 1.png.
            path.append( display.substring( 0, endPos ) );
        }
        path.append( ".png" );

        // decodeFile returns null when the icon file is missing or unreadable, which leaves the
        // image view empty but still visible.
        Bitmap bitmap = BitmapFactory.decodeFile( new File( XaverApplication.productIconsDir, path.toString() )
            .getAbsolutePath() );
        iconView.setImageBitmap( bitmap );
        iconView.setVisibility( View.VISIBLE );

        // The count, subtitle and validity fields of the shared row layout are hidden for product
        // rows.
        TextView anzahl = (TextView) layout.findViewById( R.id.count );
        anzahl.setVisibility( View.GONE );

        TextView subDisplay = (TextView) layout.findViewById( R.id.subDisplay );
        subDisplay.setVisibility( View.GONE );

        TextView validUntilLabel = (TextView) layout.findViewById( R.id.validUntilLabel );
        validUntilLabel.setVisibility( View.GONE );
    }
}
