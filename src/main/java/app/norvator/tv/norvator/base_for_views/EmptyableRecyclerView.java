/*
 * Wraps a RecyclerView so that its item count drives an EmptyLayout parent, its grid column count
 * follows the measured width, and grid layout animations can place children by row and column. An
 * AdapterDataObserver sits on the current adapter while the view is attached and after each
 * setAdapter. Every data event recomputes the empty state, which is pushed to the parent only when
 * it flips. Grid span sizes are asked from the adapter as a BannerAdapter, and the span count uses
 * the width and poster type given through setPosterParams.
 */
package app.norvator.tv.norvator.base_for_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.GridLayoutAnimationController;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvator.tv.norvator.banner.BannerAdapter;
import app.norvator.tv.norvator.common.ui.DisplayUtils;
import app.norvator.tv.norvator.posters.model.PosterType;

import tv.norvator.norvator_components.EmptyLayout;

public class EmptyableRecyclerView extends RecyclerView {

    /**
     * Starts false, so setEmpty is never called while the view stays non-empty from the start; the
     * parent is told only when the state changes between empty and non-empty.
     */
    private boolean isEmpty;
    private @Nullable
    PosterType posterType;
    /**
     * Zero, like posterType's null, until setPosterParams is called; both go as they are into the
     * span count calculation in onMeasure.
     */
    private int recommendedWidth;
    /**
     * The one observer now registered; null means none, which stops registerAdapterObserver from
     * adding a second one.
     */
    private AdapterDataObserver viewRefresher;

    public EmptyableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateEmptyState() {
        RecyclerView.Adapter adapter = getAdapter();
        // A BannerAdapter is counted through getContentItemCount instead of getItemCount, and a
        // missing adapter counts as 0 items.
        int itemCount = adapter == null
                ? 0
                : adapter instanceof BannerAdapter
                        ? ((BannerAdapter) adapter).getContentItemCount()
                        : adapter.getItemCount();
        // True only on a change: with isEmpty false and 0 items, (false == false) sets isEmpty to
        // true; with isEmpty false and 5 items nothing happens.
        if ((itemCount > 0) == isEmpty) {
            isEmpty = itemCount <= 0;
            final ViewParent parent = getParent();
            if (parent instanceof EmptyLayout) {
                ((EmptyLayout) parent).setEmpty(isEmpty);
            }
        }
    }

    private void registerAdapterObserver(final @Nullable Adapter adapter) {
        if (adapter != null && viewRefresher == null) {
            adapter.registerAdapterDataObserver(viewRefresher = new ViewRefresher(this));
        }
    }

    private void unregisterAdapterObserver(final @Nullable Adapter adapter) {
        if (adapter != null && adapter.hasObservers() && viewRefresher != null) {
            adapter.unregisterAdapterDataObserver(viewRefresher);
            // Cleared so that a later registerAdapterObserver call can register again.
            viewRefresher = null;
        }
    }

    // Supplies grid animation parameters so that grid layout animations work with this view
    @Override protected void attachLayoutAnimationParameters (
            View child, ViewGroup.LayoutParams params, int index, int count) {
        // With no adapter, the default parameters of the superclass are used.
        if (getAdapter() != null) {
            GridLayoutAnimationController.AnimationParameters animationParameters =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParameters;
            }

            // Any manager that is not a grid is treated as a single column, which gives one row
            // per child.
            int columns = getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
            animationParameters.count = count;
            animationParameters.index = index;
            animationParameters.columnsCount = columns;
            animationParameters.rowsCount = (count + columns - 1) / columns;

            // Positions are counted from the last child, so the last row is full and any short row
            // is the first one. With 7 children and 3 columns, rowsCount is (7+2)/3 = 3. Index 0
            // has invertedIndex 6, so it gets column 2 and row 0. Index 6 has invertedIndex 0, so
            // it gets column 2 and row 2.
            final int invertedIndex = count - 1 - index;
            animationParameters.column = columns - 1 - (invertedIndex % columns);
            animationParameters.row = animationParameters.rowsCount - 1 - invertedIndex / columns;
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    public EmptyableRecyclerView setPosterParams(final @Dimension int recommendedWidth,
            final @Nullable PosterType posterType) {
        this.recommendedWidth = recommendedWidth;
        this.posterType = posterType;
        return this;
    }

    /**
     * Both branches call findFirstVisibleItemPosition, since GridLayoutManager extends
     * LinearLayoutManager; any other or missing manager reports 0.
     */
    public int getScrollPosition() {
        return getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()
                : getLayoutManager() instanceof LinearLayoutManager
                    ? ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()
                    : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach removed the observer; the null check inside avoids a
        // double registration if setAdapter already added one.
        registerAdapterObserver(getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterAdapterObserver(getAdapter());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        final LayoutManager layoutManager = getLayoutManager();
        // Runs after every measure pass, so the column count follows the current measured width.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager)
                    .setSpanCount(DisplayUtils.calculateSpanCount(getContext(), getMeasuredWidth(), recommendedWidth, posterType));
        }
    }

    @Override
    public void setAdapter(final @Nullable Adapter adapter) {
        // The old adapter loses the observer before it is replaced and the new one gets it at
        // once, so the empty state is right both now and on later data changes.
        unregisterAdapterObserver(getAdapter());
        super.setAdapter(adapter);
        registerAdapterObserver(adapter);
        updateEmptyState();
    }

    public void setEmptyText(final @StringRes int emptyTextRes) {
        final ViewParent parent = getParent();
        if (parent instanceof EmptyLayout) {
            ((EmptyLayout) parent).setEmptyText(emptyTextRes);
        }
    }

    @Override
    public void setLayoutManager(final @Nullable LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            super.setLayoutManager(layout);
            // Span sizes come from the adapter, cast to BannerAdapter each time a size is looked
            // up, so a grid manager expects a BannerAdapter to be set before layout.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(final int position) {
                    return ((BannerAdapter) getAdapter()).getSpanSize(position, gridLayoutManager);
                }
            });
        } else {
            super.setLayoutManager(layout);
        }
    }

    public void setScrollPosition(final int topViewPosition) {
        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.scrollToPosition(topViewPosition);

        } else if (layoutManager instanceof LinearLayoutManager) {
            layoutManager.scrollToPosition(topViewPosition);
        }
    }

    public void setEmptyText(final @Nullable CharSequence emptyText) {
        final ViewParent parent = getParent();
        if (parent instanceof EmptyLayout) {
            ((EmptyLayout) parent).setEmptyText(emptyText);
        }
    }

    /**
     * Holds the view in a field because the class is static; each change, insert or remove event
     * ignores its range and just recomputes the empty state.
     */
    private static class ViewRefresher extends AdapterDataObserver {
        private final EmptyableRecyclerView view;

        ViewRefresher(final EmptyableRecyclerView view) {
            this.view = view;
        }

        @Override public void onChanged() {
            view.updateEmptyState();
        }

        @Override public void onItemRangeChanged(final int positionStart, final int itemCount) {
            view.updateEmptyState();
        }

        @Override public void onItemRangeInserted(final int positionStart, final int itemCount) {
            view.updateEmptyState();
        }

        @Override public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            view.updateEmptyState();
        }
    }
}
