package fenteza.transport.app.libs.IndexableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView indexed by sections: with fast scroll enabled, the scroll thumb jumps through the
 * sections of an adapter that implements SectionIndexer.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
