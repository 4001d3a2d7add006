/*
 * Shows a fixed number of images in a swipeable pager with a page counter, and optionally a title
 * and content text for each image. The constructor inflates the layout and sends each page
 * selection to updateMoreInfo. initialization then stores the count, listener and mode, hides the
 * text block that is not used, installs an adapter that asks the listener for each bitmap, and
 * fills in the first page. initialization must run before any paging, because the adapter and the
 * text lookups both read the fields it sets.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.R;
import apk.lib.widget.adapter.ViewPagerAdapter;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览控件
 */

public class ImagesBrowser extends FrameLayout {

    private ImagesBrowserListener listener;

    private HackyViewPager   viewPager;
    private View             layoutHasMoreInfo;
    private TextView         textSecondPagination;
    private TextView         textMoreTitle;
    private TextView         textMoreContent;
    private TextView         textPagination;

    /**
     * Chooses which counter updateMoreInfo writes: textPagination plus title and content when
     * true, textSecondPagination alone when false.
     */
    private boolean hasTextInfo;
    private int     pageCount;

    /**
     * Pattern filled with the 1-based page number and the page count.
     */
    String foramtString = "%d/%d";

    public ImagesBrowser(Context context) {
        this(context, null);
    }

    public ImagesBrowser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagesBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        View layout = LayoutInflater.from(getContext()).inflate(R.layout.images_browser_layout, this, true);
        viewPager = layout.findViewById(R.id.viewPager);
        textSecondPagination = layout.findViewById(R.id.textSecondPagination);


        layoutHasMoreInfo = layout.findViewById(R.id.layoutHasMoreInfo);
        textMoreTitle = layout.findViewById(R.id.textMoreTitle);
        textPagination = layout.findViewById(R.id.textPagination);
        textMoreContent = layout.findViewById(R.id.textMoreContent);


        // Every page selection refreshes the counter and texts; the scroll callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateMoreInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateMoreInfo(int position) {
        if (hasTextInfo) {
            // position is 0-based, so the third of five pages (position 2) shows "3/5".
            textPagination.setText(String.format(foramtString, position + 1, pageCount));
            textMoreTitle.setText(listener.getInfoTitleText(position));
            textMoreContent.setText(listener.getInfoContentText(position));
        } else {
            textSecondPagination.setText(String.format(foramtString, position + 1, pageCount));
        }
    }

    /**
     * 初始化设置
     */
    public void initialization(int imageCount, ImagesBrowserListener listener, boolean hasTextInfo) {
        this.pageCount = imageCount;
        this.listener = listener;
        this.hasTextInfo = hasTextInfo;
        // Only one counter stays visible: the full info block in text mode, otherwise the
        // standalone counter.
        if (!hasTextInfo) {
            layoutHasMoreInfo.setVisibility(GONE);
        } else {
            textSecondPagination.setVisibility(GONE);
        }

        viewPager.setAdapter(new ViewPagerAdapter(false) {

            // PhotoViews keyed by position and kept as long as the adapter lives, so the listener
            // is asked for each position's bitmap only once; a later visit re-adds the same view.
            ArrayMap<Integer, PhotoView> cache = new ArrayMap<>();

            @Override
            public int getCount() {
                return ImagesBrowser.this.pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (cache.get(position) != null) {
                    PhotoView imageView = cache.get(position);
                    container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    return imageView;
                }
                PhotoView imageView = new PhotoView(container.getContext());
                // The listener receives the new view as well as the index, and the bitmap it
                // returns is set on that view.
                imageView.setImageBitmap(ImagesBrowser.this.listener.getImageBitMap(imageView, position));
                container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                cache.put(position, imageView);

                return imageView;
            }
        });


        // Fills in the first page's counter and texts directly so they show before any swipe.
        updateMoreInfo(0);
    }

    /**
     * A page change made through the returned pager still reaches updateMoreInfo through the page
     * listener.
     */
    public HackyViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Every callback takes the 0-based page index; the two text methods are called only when
     * hasTextInfo is true.
     */
    public interface ImagesBrowserListener {

        String getInfoTitleText(int index);

        String getInfoContentText(int index);

        Bitmap getImageBitMap(ImageView imgView, int index);
    }
}
