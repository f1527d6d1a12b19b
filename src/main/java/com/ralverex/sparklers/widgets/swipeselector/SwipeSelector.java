/*
 * A frame wrapping one ViewPager whose adapter builds each page view on demand from the current
 * items array. setItems swaps the array, tells the adapter the data changed, and jumps back to the
 * first page. Because getItemPosition reports POSITION_NONE, the existing pages are dropped and
 * rebuilt from the new items. onMeasure replaces any height mode other than EXACTLY with an exact
 * 72 dp.
 */
package com.ralverex.sparklers.widgets.swipeselector;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverex.sparklers.utils.GlideUtils;

/**
 * Swipeable pager with one page per item: its image (when it has one), title and description.
 * With a wrap_content height it takes the height of one page row.
 */
public class SwipeSelector extends FrameLayout {

    private final ViewPager pager;
    private final int pageHeight;
    /**
     * Starts as an empty array rather than null, so getCount returns 0 before setItems is first
     * called.
     */
    private SwipeItem[] items = new SwipeItem[0];

    public SwipeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageHeight = dp(72);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the page view itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt when the items change.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Reads the field when called, so a page built after setItems uses the new array.
                View page = createPage(items[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setItems(SwipeItem... items) {
        this.items = items;
        // With POSITION_NONE, this makes the pager destroy the current pages and request fresh
        // ones from instantiateItem.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: under wrap_content at density 2.0, the height becomes exactly 144 px, which
            // the pager fills as MATCH_PARENT.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View createPage(SwipeItem item) {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.HORIZONTAL);
        page.setGravity(Gravity.CENTER_VERTICAL);
        page.setPadding(dp(16), dp(8), dp(16), dp(8));
        // With a null or empty URL no image view is added, so the text column starts right at the
        // page's start padding.
        if (!TextUtils.isEmpty(item.imageUrl)) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(56), dp(56));
            params.setMarginEnd(dp(16));
            page.addView(image, params);
            GlideUtils.setImage(context, image, item.imageUrl);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setText(item.title);
        texts.addView(title);
        TextView description = new TextView(context);
        description.setText(item.description);
        texts.addView(description);
        // A width of 0 with weight 1 lets the text column take the width left over after the 56 dp
        // image and its 16 dp end margin.
        page.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return page;
    }

    private int dp(int value) {
        // Rounds value × density to whole pixels, e.g. 72 dp at density 1.5 gives 108 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
