/*
 * Hosts one native ad layout. addNativeAdView replaces the children with the caller's view plus a
 * choices icon pinned top-right, and it must be called before the image setters, which throw until
 * it has. The icon and image setters first clear the target ImageView. They then show the Image's
 * own drawable, or else download its URL, recording the expected URL per view in pendingUrls so
 * that a download finishing for an earlier binding is ignored. Downloaded drawables and the
 * choices icon are recorded in ownedDrawables. release drops pending downloads, recycles only
 * owned bitmaps and removes all children.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zero.ta.common.R;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class TaNativeView extends RelativeLayout {

    /**
     * Set by the first addNativeAdView call, even one that returns early on null arguments.
     * Nothing here resets it, not even release.
     */
    private boolean nativeViewAdded = false;
    /**
     * Drawables this view made itself: downloads and the choices icon. Only these are recycled,
     * since a drawable taken from a TaNativeInfo.Image is shared with it.
     */
    private final Set<Drawable> ownedDrawables = Collections.newSetFromMap(new WeakHashMap<Drawable, Boolean>());
    /**
     * The URL each image view is downloading for; a download ending for another URL is dropped.
     */
    private final Map<ImageView, String> pendingUrls = new WeakHashMap<>();
    public TaNativeView(Context context) {
        this(context, null);
    }

    public TaNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addNativeAdView(View view, TaNativeInfo nativeInfo) {
        // The flag is set before the null check, so a call with a null view or info still unlocks
        // setIconView and setImageView even though nothing is shown.
        nativeViewAdded = true;
        if (nativeInfo == null || view == null) {
            AdLogUtil.LOG.d("group view is null or nativeInfo is null ");
            return;
        }
        // Children are replaced, so a second call swaps the ad. The choices icon is added after
        // the ad view, so RelativeLayout draws it on top.
        replaceWithView(view, nativeInfo);
        addChoicesIcon();
        AdLogUtil.LOG.d("add view finish");
    }

    private void replaceWithView(View view, TaNativeInfo nativeInfo) {
        removeAllViews();
        AdLogUtil.LOG.d("remove all view");
        addView(checkedView(view, nativeInfo));
    }

    private View checkedView(View view, TaNativeInfo info) {
        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo is null");
        }

        if (view == null) {
            throw new IllegalStateException("ViewGroup can not be null.");
        }
        return view;
    }

    private void addChoicesIcon() {
        ImageView choicesView = new ImageView(getContext().getApplicationContext());
        // decodeResource decodes a new bitmap on each call, so the icon's drawable belongs to this
        // view and may be recycled on release.
        choicesView.setImageBitmap(BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.ad_choices));
        ownedDrawables.add(choicesView.getDrawable());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These two rules anchor the icon to the top-right corner over the ad view.
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(choicesView, params);
    }

    public final void setIconView(final ImageView imageView, TaNativeInfo tAdNativeInfo) {
        if (!nativeViewAdded) {
            throw new IllegalStateException("ViewGroup cannot be null. Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (imageView == null) {
            throw new IllegalStateException("View cannot be null.");
        }
        if (tAdNativeInfo == null) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }
        // The view is cleared before any async load, so a recycled ImageView does not show the
        // previous image while downloading. A download of an earlier binding is dropped when it
        // ends.
        imageView.setImageDrawable(null);
        pendingUrls.remove(imageView);
        TaNativeInfo.Image image = tAdNativeInfo.getIconImage();
        if (image != null) {
            if (image.getDrawable() != null) {
                imageView.setImageDrawable(image.getDrawable());
            } else {
                if (!TextUtils.isEmpty(image.getImgUrl())) {
                    final String url = image.getImgUrl();
                    // Recorded before the request starts, so the success callback can compare its
                    // URL with the one still expected for this view.
                    pendingUrls.put(imageView, url);
                    new DownLoadRequest().setListener(new DrawableResponseListener() {
                        @Override
                        protected void onRequestError(TaErrorCode code) {
                            // On failure the view stays blank, because it was cleared before the
                            // request.
                            AdLogUtil.LOG.e("download icon failed.");
                        }

                        @Override
                        public void onRequestSuccess(int status, Drawable result) {
                            // If the view is rebound to URL B while URL A is loading, pendingUrls
                            // holds B, or nothing after release, so A's result is neither shown
                            // nor added to ownedDrawables.
                            if (result != null && url.equals(pendingUrls.get(imageView))) {
                                AdLogUtil.LOG.d("download icon Success.");
                                ownedDrawables.add(result);
                                imageView.setImageDrawable(result);
                            }
                        }
                    }).setUrl(image.getImgUrl()).netRequestPreExecute();
                }
            }
        }
    }

    public final void setImageView(final ImageView imageView, TaNativeInfo tAdNativeInfo) {
        if (!nativeViewAdded) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }

        if (imageView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (tAdNativeInfo == null) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }

        imageView.setImageDrawable(null);
        loadImage(imageView, tAdNativeInfo.getImage());
    }

    /**
     * Same checks and load path as the overload above, but the Image is passed in directly instead
     * of being read from a TaNativeInfo.
     */
    public final void setImageView(final ImageView imageView, TaNativeInfo.Image image) {
        if (!nativeViewAdded) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }

        if (imageView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (image == null) {
            throw new IllegalStateException("image cannot be null.");
        }
        imageView.setImageDrawable(null);
        loadImage(imageView, image);
    }

    /**
     * Shared by both setImageView overloads; setIconView repeats the same flow inline for the icon
     * image.
     */
    private void loadImage(final ImageView imageView, TaNativeInfo.Image image) {
        // A native info without an image leaves the view empty with no error, unlike the overload
        // that takes an Image and throws on null. A download of an earlier binding is dropped when
        // it ends.
        pendingUrls.remove(imageView);
        if (image == null) {
            return;
        }
        if (image.getDrawable() != null) {
            imageView.setImageDrawable(image.getDrawable());
        } else {
            // An Image with neither a drawable nor a URL leaves the view cleared and starts no
            // request.
            if (!TextUtils.isEmpty(image.getImgUrl())) {
                final String url = image.getImgUrl();
                pendingUrls.put(imageView, url);
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int status, Drawable result) {
                        // Same stale-result guard as for the icon: a result whose URL no longer
                        // matches the one recorded for this view is dropped and never marked as
                        // owned.
                        if (result != null && url.equals(pendingUrls.get(imageView))) {
                            AdLogUtil.LOG.d("download Image Success.");
                            ownedDrawables.add(result);
                            imageView.setImageDrawable(result);
                        }
                    }

                    @Override
                    protected void onRequestError(TaErrorCode code) {
                        // On failure the view stays blank and nothing is retried.
                        AdLogUtil.LOG.e("download Image failed.");
                    }
                }).setUrl(image.getImgUrl()).netRequestPreExecute();
            }
        }
    }


    /**
     * Walks the view tree depth-first, descending into child groups. Every ImageView holding a
     * BitmapDrawable is cleared whether or not its bitmap is owned, so no view keeps drawing a
     * recycled bitmap; other drawable types are left in place.
     */
    private void recycleBitmaps(ViewGroup view) {
        for (int index = 0; index < view.getChildCount(); ++index) {
            View child = view.getChildAt(index);
            if (child instanceof ViewGroup) {
                recycleBitmaps((ViewGroup) child);
            } else if (child instanceof ImageView) {
                if (((ImageView) child).getDrawable() != null && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) child).getDrawable();
                    if (bitmapDrawable != null) {
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        // Recycling frees the bitmap for every holder, so only a bitmap this view
                        // made is recycled; one shared with a TaNativeInfo.Image stays usable.
                        if (bitmap != null && !bitmap.isRecycled() && ownedDrawables.contains(bitmapDrawable)) {
                            bitmap.recycle();
                        }
                    }
                    ((ImageView) child).setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Clearing pendingUrls first makes any download still in flight drop its result instead of
     * filling a view being released. Bitmaps are recycled while the children are still attached
     * and reachable, and only then removed. nativeViewAdded stays true, so the setters still work
     * afterwards.
     */
    public final void release() {
        pendingUrls.clear();
        recycleBitmaps(this);
        removeAllViews();
    }
}
