package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

public final class HoverMenuListView extends PopupListView {
    public HoverListener hoverListener;
    public MenuItem hoveredItem;
    public final int nextKeyCode;
    public final int previousKeyCode;

    public HoverMenuListView( final Context context, final boolean onlyVisuals ) {
        super( context, onlyVisuals );
        // Layout direction 1 is right-to-left, so the arrow keys swap roles and left opens a
        // submenu.
        if( 1 == context.getResources().getConfiguration().getLayoutDirection()) {
            nextKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            previousKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            nextKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            previousKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
    }

    @Override
    public boolean onHoverEvent( MotionEvent event ) {
        final HoverListener listener = this.hoverListener;
        if( listener != null ) {
            final MenuAdapter adapter;
            final int offset;
            final ListAdapter wrapper = getAdapter();
            // Header rows shift list positions, so the header count is subtracted before indexing
            // the menu adapter.
            if( wrapper instanceof HeaderViewListAdapter ) {
                final HeaderViewListAdapter headersAdapter = (HeaderViewListAdapter) wrapper;
                offset = headersAdapter.getHeadersCount();
                adapter = (MenuAdapter) headersAdapter.getWrappedAdapter();
            } else {
                offset = 0;
                adapter = (MenuAdapter) wrapper;
            }

            MenuItem hovered = null;

            // A hover exit leaves nothing hovered, so the current item gets an exit callback
            // below.
            if( event.getAction() != MotionEvent.ACTION_HOVER_EXIT ) {
                final int position =
                        this.pointToPosition( (int) event.getX(), (int) event.getY() );

                if( position != INVALID_POSITION ) {
                    final int index = position - offset;
                    // Positions outside the adapter's range, such as header rows, count as no
                    // item.
                    if( index >= 0 && index < adapter.getCount() ) {
                        hovered = adapter.getItem( index );
                    }
                }
            }

            MenuItem hoveredItem = this.hoveredItem;
            // Items are compared by identity, so moving within one row fires nothing. On a change
            // the old item exits before the new one enters.
            if( hoveredItem != hovered ) {
                final MenuInfo menuInfo = adapter.menu;
                if( hoveredItem != null ) {
                    listener.onItemHoverExit( menuInfo, hoveredItem );
                }
                hoveredItem = this.hoveredItem = hovered;
                if( hoveredItem != null ) {
                    listener.onItemHoverEnter( menuInfo, hoveredItem );
                }
            }
        }

        return super.onHoverEvent( event );
    }

    @Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
        final ListMenuItemView selectedView = (ListMenuItemView) getSelectedView();
        // With a row selected, the next key is always consumed. Only an enabled item with a
        // submenu is clicked.
        if( selectedView != null && keyCode == nextKeyCode ) {
            if( selectedView.isEnabled() &&
                selectedView.getItemData().hasSubMenu()) {
                performItemClick(
                        selectedView,
                        getSelectedItemPosition(),
                        getSelectedItemId()
                );
            }
            return true;
        }
        // The previous key clears the selection before closing the adapter's menu, and is always
        // consumed.
        if( selectedView != null && keyCode == previousKeyCode ) {
            setSelection( INVALID_POSITION );
            ListAdapter adapter = getAdapter();
            MenuAdapter menuAdapter;
            if( adapter instanceof HeaderViewListAdapter ) {
                menuAdapter = (MenuAdapter) ( (HeaderViewListAdapter) adapter ).getWrappedAdapter();
            } else {
                menuAdapter = (MenuAdapter) adapter;
            }
            menuAdapter.menu.close( false );
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }

    public void setHoverListener( final HoverListener hoverListener ) {
        this.hoverListener = hoverListener;
    }
}
