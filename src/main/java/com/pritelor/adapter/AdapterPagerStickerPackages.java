/*
 * Gives each sticker package its own ViewPager page holding a grid of that package's stickers.
 * instantiateItem inflates a page, reads the package's stickers from the local database through
 * DBManager, attaches an AdapterPackageDetails to the grid and adds the page to the pager, while
 * destroyItem removes it again. Tapping a sticker passes it to StickersActivity.selectSticker.
 * Pager state is neither saved nor restored, so pages are rebuilt from the database whenever they
 * are created.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dratavan.telrivia.R;
import com.pritelor.view.StickersActivity;
import com.telrivia.database.DBManager;
import com.telrivia.database.DBSticker;
import com.telrivia.database.DBStickerPackage;

import java.util.List;

public class AdapterPagerStickerPackages extends PagerAdapter {

    /**
     * Held by reference; the page count and each page's package both come from this list.
     */
    List<DBStickerPackage> _listStickers;

    StickersActivity stickerActivity;

    public AdapterPagerStickerPackages(StickersActivity stickerActivity, List<DBStickerPackage> _listObjects) {
        this._listStickers = _listObjects;
        this.stickerActivity =stickerActivity;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page's root view returned by instantiateItem, so removing it undoes
        // that call.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return _listStickers.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) stickerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mLayout = mLayoutInflater.inflate(R.layout.layout_chat_list_sticker, view, false);
        final  GridView gridItems =  (GridView) mLayout.findViewById(R.id.grid_stickers);
        gridItems.setVerticalScrollBarEnabled(false);

        // The package at this position decides which stickers are read; the database read runs
        // while the page is being created.
        final DBStickerPackage sPackage = _listStickers.get(position);

        getAndDisplayStickers(mLayout,gridItems, sPackage);

        ((ViewPager) view).addView(mLayout);
        // Returning the root view lets isViewFromObject match the page by equality.
        return mLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returns no saved state, and restoreState ignores what it is given, so the pager keeps no
     * adapter state when recreated.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    private void getAndDisplayStickers(View view, GridView gridItems,final DBStickerPackage sPackage) {
        List<DBSticker> stickers = DBManager.get().getStickers(sPackage.getPackageId());
        displayStickers(view, gridItems,stickers);
    }

    private void displayStickers(View view, GridView gridItems, final List<DBSticker> items) {
        AdapterPackageDetails mAdapterStickers = null;

        if (mAdapterStickers == null) {
            mAdapterStickers = new AdapterPackageDetails(
                    stickerActivity,
                    items);
            gridItems.setAdapter(mAdapterStickers);
        }

        // Every page gets a fresh grid adapter over its own sticker list.
        mAdapterStickers.notifyDataSetChanged();

        // The page's loading indicator is hidden right away because the stickers were read before
        // this point.
        view.findViewById(R.id.pb_loading).setVisibility(View.GONE);


        gridItems.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The click position indexes the same list the grid adapter shows, so the tapped
                // cell and the selected sticker match.
                final DBSticker stickerSended = items.get(position);
                stickerActivity.selectSticker(stickerSended);
            }
        });
    }

}
