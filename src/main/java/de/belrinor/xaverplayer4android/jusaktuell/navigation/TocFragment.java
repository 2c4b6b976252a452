/*
 * Shows one level of a product's table of contents. onCreate reads the product, the parent node,
 * the entry to highlight and the parent label chain that becomes the list title. onStart queries
 * either the roots or the parent's children and hands the cursor to a TocLoadThread, which fills
 * TOCentries and then installs a TocCursorAdapter and the highlight on the UI thread. A click
 * opens a deeper level for nodes with children and loads the page for leaves, or does both in
 * dual-pane mode.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.ArticleListFragment;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.TocDao;

import java.util.ArrayList;

public class TocFragment extends ArticleListFragment {

    /** Liste von Einträgen im Inhaltsverzeichnis */
    ArrayList     TOCentries;

    /**
     * TOC Id, die bei der Initialisierung des Fragments hervorgehoben werden sollte
     */
    int           TOCHighlightId;
    /** ID des Eltern-TOC Elements */
    public int           parentTocId;
    /** ID des Produkts */
    private String productId;

    private ArrayList parentLabelChain;

    /**
     * Übergabe-Key für die hervorzuhebende TOC Id
     */
    public static String highlightTocIdKey  = "HIGHLIGHT_TOC_ID";
    public static String parentTocIdKey     = "PARENT_TOC_ID";
    public static String parentLabelChainKey     = "PARENT_LABEL_CHAIN";

    private static final String TAG         = TocFragment.class.getSimpleName();
    /**
     * Column order matters because TocLoadThread and TocCursorAdapter read columns by index (0 id,
     * 1 display, 2 page_id, 3 parent, 4 anchor). The id is aliased as _id because CursorAdapter
     * needs that column.
     */
    public static final String[] projection = new String[] {"id as _id", "display", "page_id", "parent", "anchor"};

    private long lastClickTime = 0;
    
    public TocFragment() {
        TOCentries = new ArrayList();
    }

    public final void highlight( int tocId ){
        this.TOCHighlightId = tocId;
        // Each row item is the adapter's cursor moved to that position; when no row has tocId,
        // only TOCHighlightId changes.
        for( int i = 0; i < getListAdapter().getCount(); i++ ) {
            Cursor item = (Cursor) getListView().getItemAtPosition( i );
            if( item.getInt(0) == tocId ) {
                TocCursorAdapter adapter = (TocCursorAdapter) getListView().getAdapter();
                adapter.selectedId = tocId;
                adapter.notifyDataSetChanged();
        	    setSelection( i );
    	        break;
            }
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Titel aus der Kette der Eltern-Labels bilden, je Ebene weiter eingerueckt (max. 3 Leerzeichen)
        String chainText = "";
        String indent = "";
        int index = 0;
        // The labels A, B, C and D give four lines indented by zero, one, two and three spaces. A
        // fifth label would again get three spaces, and the break leaves no trailing newline.
        for( Object label : parentLabelChain ) {
            chainText += indent + label;
            if( ++index == parentLabelChain.size() ) {
                break;
            }
            chainText += "\n";
            if( indent.length() < 3 ) {
                indent += " ";
            }
        }
        setListTitle( chainText );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Bundle extras = getArguments();
        if( extras != null ) {
            this.productId = extras.getString( "PRODUCT_ID" );
            // auf welchen Knoten des TOC wurde zuletzt zugegriffen?
            this.parentTocId = extras.getInt( parentTocIdKey );
            // merke, welchen TOC-Eintrag wir ggf. markieren muessen?
            this.TOCHighlightId = extras.getInt( highlightTocIdKey );
            this.parentLabelChain = extras.getStringArrayList( parentLabelChainKey );
        }

        // wird z.B. benutzt um festzustellen, ob es ein Doppel-Klick ist.
        lastClickTime = 0;
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id ) {

        long clickTime = System.currentTimeMillis();
        // Clicks closer than 200 ms to the last accepted one are ignored without resetting the
        // timer, so clicks at 1000, 1150 and 1250 ms open items only at 1000 and 1250.
        if( clickTime - lastClickTime < 200 ) {
            return;
        }
        lastClickTime = clickTime;
        
        // The position indexes TOCentries, which TocLoadThread filled in the same cursor order
        // that the adapter shows.
        TocRow entry = (TocRow) this.TOCentries.get( position );
        this.highlight( entry.id );
        boolean folder = false;
        Cursor c = TocDao.queryChildren( this.productId, entry.id, projection );
        if( c.getCount() > 0 ) {
            folder = true;
        }
        c.close();
        if( folder ) {
            // Copied so the label chain of this fragment, which forms its own title, stays
            // unchanged.
            ArrayList chain = new ArrayList( this.parentLabelChain );
            chain.add( entry.display );
            ((MainActivity) getActivity()).loadProductToc( productId, entry.id, -1, chain );
        }
        if( !folder || ((MainActivity) getActivity()).dualPane ) {
            ((MainActivity) getActivity()).loadProductPage( productId,
                                                            PageStore.getPageNameById( productId, entry.pageId ),
                                                            entry.anchor,
                                                            new ShowContentRunnable( this ),
                                                            folder );
        }
    }

    @Override
    public void onStart() {
        // Both -1 and 0 select the root level; 0 is also what getInt returns when the arguments
        // lack parentTocIdKey. The query runs here, and the thread only walks its rows.
        super.onStart();
        
        // load TOC information
        if( this.parentTocId == -1 || this.parentTocId == 0 ) {
            // root elements
            new TocLoadThread( this,
                               "InitTOCListThread",
                               TocDao.queryRoots( productId, projection ) ).start();
        } else {
            // child elements
            new TocLoadThread( this,
                               "InitTOCListThread",
                               TocDao.queryChildren( this.productId, this.parentTocId, projection ) ).start();
        }
    }
}
