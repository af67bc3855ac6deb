/*
 * Shows a screen of hot programme recommendations fetched from the server as JSON. On tablets
 * only, a looping banner gallery shows downloaded posters with a row of indicator dots. On every
 * device, a row of category titles sits above a ViewPager with one page per category, and each
 * page is a grid of programmes. onCreateView inflates the layout, looks up the views and starts
 * two AsyncTasks. Each task parses its JSON on a worker thread into shared lists (imgList/picList
 * for the banner, lstImageItem for the pages), then builds adapters and listeners on the UI
 * thread. Clicking a banner or a grid cell opens ProgramDetailActivity with the programme's id and
 * name.
 */
package com.caldanor.watchtv.ican;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHttpClient;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.view.CustomPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotRecomFragment extends Fragment {

    /**
     * Holds one dot per banner image. Each dot's view id equals its image index, so the gallery
     * listener can find a dot with findViewById(index).
     */
    private LinearLayout ll_focus_indicator_container = null;

    private GridView gridView;

    /**
     * Wraps the title GridView so a title row wider than the screen can scroll; changeView scrolls
     * it to the selected title.
     */
    private HorizontalScrollView hot_recom_type_scrollview;
    /**
     * Title cell width in dp: 140 on tablets and 70 otherwise, set in onCreateView and turned into
     * pixels by LoadData.onPostExecute.
     */
    private int length ;
    private float density;
    /**
     * Pixel width of the whole title grid, computed as size * (length + 4) * density.
     */
    private int gridviewWidth;
    /**
     * Pixel width of one title column (length * density), also the step changeView scrolls per
     * page.
     */
    private int itemWidth;
    /**
     * Number of categories, and so the number of title columns and pager pages.
     */
    private int size;

    /**
     * Created in onCreate, which runs before onCreateView, so it exists before any grid adapter
     * asks it for a poster.
     */
    ImageLoader imageLoader;

    private HotRecomGallery gallery = null;

    /**
     * Banner drawables, filled on LoadHotRecomPic's worker thread. Index i matches picList index
     * i, so gallery positions taken modulo this size map to both lists.
     */
    private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
    /**
     * Index, and so view id, of the dot currently drawn as selected; the next selection resets
     * this dot before lighting its own.
     */
    private int preSelImgIndex = 0;

    private View view;

    /**
     * Points at the adapter for the last category built in LoadData.onPostExecute; every adapter
     * is kept in sImageItemList.
     */
    private HotRecomFragmentAdapter saImageItems;

    /**
     * One list per category, in server order. Each list holds one map per programme with the keys
     * ItemPic, ItemFlag, ItemPro, ItemChan, ItemUrl and ItemProID. Index i lines up with listViews
     * and sImageItemList.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> lstImageItem;

    private ViewPager viewPager;
    /**
     * One inflated page per category, handed to the ViewPager's adapter.
     */
    private ArrayList<View> listViews = new ArrayList<View>();;

    /**
     * Adapter per category page, at the same index as the category in lstImageItem.
     */
    private ArrayList<HotRecomFragmentAdapter> sImageItemList = new ArrayList<HotRecomFragmentAdapter>();

    /**
     * Banner entries parsed from the server, used on click to look up the programme id and name.
     */
    private ArrayList<HotRecomPicEntity> picList = new ArrayList<HotRecomPicEntity>();

    private int TabTypeNum = 0;
    private HotRecTitleAdapter titleAdapter;

    LoadImg loadImage = new LoadImg();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(MyApplication.isTablet()){
            length = 140;
        }else{
            length = 70;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.watchtv_hot_recom_fragment, container, false);
        ll_focus_indicator_container = (LinearLayout) view.findViewById(R.id.ll_focus_indicator_container);
        gallery = (HotRecomGallery) view.findViewById(R.id.banner_gallery);
        gridView = (GridView) view.findViewById(R.id.hot_grid_title_type);
        // initView must run before the load starts: LoadData.onPostExecute uses viewPager and the
        // scroll view it looks up.
        initView();
        loadHotRecmondData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        try {
            // Any exception from setting the default image id is swallowed, leaving the loader
            // with its own default.
            imageLoader.defaultImageId = R.drawable.default_background;
        } catch (Exception e) {
        }
    }

    public void onDetach() {
        super.onDetach();
        // Clear the support library's child fragment manager after detaching
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts both loads only while the fragment is attached. Both loaders build their URLs through
     * getResources(), which throws IllegalStateException on a detached support Fragment.
     */
    public void loadHotRecmondData() {

        if (isAdded()) {
            loadHotRecomPic();
            loadHotRecom();
        }
    }

    private void loadHotRecomPic() {
        // The URL is the format string resource filled with the server prefix, region id, device
        // MAC address and user name as format arguments.
        String url = getResources().getString(R.string.STB_GET_HOT_PIC,
                Constant.getServer_url_header(),
                RegionSelectHelper.getReginId(), UserInfoUtil.getLocalMacAddress(),
                UserInfoUtil.getUserName());
        // Only tablets fetch the banner. On phones the gallery never gets an adapter and the dot
        // row stays empty.
        if(MyApplication.isTablet()){
            new LoadHotRecomPic().execute(url);
        }
    }

    private void loadHotRecom() {
        String url = getResources().getString(R.string.STB_GET_RECOMMEND_WEEK,
                Constant.getServer_url_header(),
                RegionSelectHelper.getReginId(), UserInfoUtil.getLocalMacAddress(),
                UserInfoUtil.getUserName());
        // Creating LoadData runs its constructor on this thread, which shows the loading tip
        // before the request starts.
        new LoadData().execute(url);
    }

    /**
     * Walks every category i and programme j. For each, it asks adapter i for a new row view (no
     * convertView, no parent) and hands that row's picture view and the map's ItemUrl to
     * imageLoader. A failure on one item is printed and the loop goes on to the next.
     */
    private void loadImages() {
        int count = lstImageItem.size();
        for (int i = 0; i < count; i++) {
            ArrayList<HashMap<String, Object>> item = lstImageItem.get(i);

            for (int j = 0; j < item.size(); j++) {
                HashMap<String, Object> map = item.get(j);

                try {
                    String url = (String) map.get("ItemUrl");
                    imageLoader.displayImage(url, (ImageView) sImageItemList
                            .get(i).getView(j, null, null)
                            .findViewById(R.id.hot_recom_item_pic));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Rebuilds the dot row from scratch: it removes old dots, then adds one dot per entry in
     * imgList. getActivity() is needed for each new view, hence the isAdded guard.
     */
    private void InitFocusIndicatorContainer() {

        if (isAdded()) {
            if (ll_focus_indicator_container.getChildCount() > 0) {
                ll_focus_indicator_container.removeAllViews();
            }

            for (int i = 0; i < imgList.size(); i++) {
                ImageView localImageView = new ImageView(getActivity());
                // The id is the banner index, which is how onItemSelected finds the dot for a
                // selection.
                localImageView.setId(i);
                localImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                        24, 24);
                localImageView.setLayoutParams(localLayoutParams);

                localImageView.setPadding(5, 5, 5, 5);
                localImageView.setImageResource(R.drawable.ic_focus);

                ll_focus_indicator_container.addView(localImageView);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gallery.destroy();
    }

    /**
     * Gives the pager one page per category and keeps the title row in step with swipes. The
     * closing changeView(0) reads titleAdapter and itemWidth, so this must run only after
     * LoadData.onPostExecute has set both.
     */
    private void initViewPager() {

        viewPager.setAdapter(new CustomPagerAdapter(listViews));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changeView(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        changeView(0);
    }

    /**
     * Scrolls the title row so the selected title starts at the left edge, then redraws the titles
     * so only that one is highlighted. For example, on a phone with density 2, itemWidth is 140
     * px, so page 3 scrolls to x = 420.
     */
    private void changeView(int position) {
        hot_recom_type_scrollview.scrollTo(itemWidth * position, 0);
        titleAdapter.setSelection(position);
        titleAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the views that LoadData.onPostExecute needs later; view must already be inflated.
     */
    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        hot_recom_type_scrollview = (HorizontalScrollView) view.findViewById(R.id.hot_recom_type_scrollview);
    }

    /**
     * Fetches the banner list on a worker thread. For each entry it downloads the poster at once,
     * so the gallery adapter only ever reads finished drawables. The integer result is always null
     * and is ignored.
     */
    private class LoadHotRecomPic extends AsyncTask<String, Integer, Integer> {

        protected Integer doInBackground(String... params) {
            String result = CustomHttpClient.httpGet(params[0]);
            picList = new ArrayList<HotRecomPicEntity>();
            try {
                HotRecomPicEntity hotRecomP;
                JSONArray jArray = new JSONArray(result);
                // Any JSON or download error ends the loop, keeping the entries parsed so far.
                // picList is added to before imgList, so picList can hold one entry more, but
                // indexes below imgList.size() stay matched.
                picList.clear();
                imgList.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    hotRecomP = new HotRecomPicEntity();
                    JSONObject jo = jArray.getJSONObject(i);
                    hotRecomP.setPoster(jo.getString("poster"));
                    hotRecomP.setProgramId(jo.getString("programId"));
                    hotRecomP.setProgramName(jo.getString("programName"));
                    hotRecomP.setRecommandType(jo.getString("recommandType"));
                    hotRecomP.setShowFlag(jo.getString("showFlag"));
                    picList.add(hotRecomP);
                    // ImageLoader.getImage is called on this worker thread, so a slow poster
                    // delays the whole banner.
                    imgList.add(new BitmapDrawable(ImageLoader.getImage(hotRecomP.getPoster())));
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dots are built before the adapter is set, so the first selection callback can
            // find and light a dot.
            InitFocusIndicatorContainer();
            gallery.setAdapter(new ImageAdapter(getActivity()));
            gallery.setFocusable(true);
            // A first selection at 0 is reported to the listener, which moves it to 50.
            gallery.setSelection(0);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                        int selIndex, long id) {

                    // Move away from the first position so the looping gallery can scroll both ways
                    if (selIndex == 0) {
                        // With four images, position 50 maps to image 50 % 4 = 2, and there are 50
                        // positions to the left to scroll back through.
                        gallery.setSelection(50);
                    }
                    try {
                        if (imgList.size() > 0) {
                            // Maps the endless position to a real image. With 5 images, position
                            // 53 lights dot 3. A missing dot makes findViewById return null; the
                            // exception is caught and the highlight is skipped.
                            int i = selIndex % imgList.size();
                            ((ImageView) ll_focus_indicator_container
                                    .findViewById(preSelImgIndex))
                                    .setImageDrawable(getActivity()
                                            .getResources().getDrawable(
                                                    R.drawable.ic_focus));
                            ((ImageView) ll_focus_indicator_container
                                    .findViewById(i))
                                    .setImageDrawable(getActivity()
                                            .getResources()
                                            .getDrawable(
                                                    R.drawable.ic_focus_select));
                            preSelImgIndex = i;
                        }
                    } catch (Exception e) {

                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Positions wrap modulo the image count. With 3 banners, position 52 opens
                    // picList entry 52 % 3 = 1. The detail screen starts only for a non-empty
                    // programme id.
                    if (imgList != null && imgList.size() > 0) {
                        int selIndex = position % imgList.size();
                        try {
                            String currentPlayProgramId = picList.get(selIndex)
                                    .getProgramId();
                            String currentPlayProgramStr = picList
                                    .get(selIndex).getProgramName();
                            Intent intent = new Intent(getActivity(), ProgramDetailActivity.class);
                            intent.putExtra("programID", currentPlayProgramId);
                            intent.putExtra("programName", currentPlayProgramStr);

                            if (currentPlayProgramId != null
                                    && currentPlayProgramId.length() > 0) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }

                }
            });

        }
    }

    /**
     * Reports Integer.MAX_VALUE items so the gallery seems endless. Each position shows image
     * position % imgList.size(), and getItem/getItemId just echo the position.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context _context;

        public ImageAdapter(Context context) {
            _context = context;
        }

        public int getCount() {
            return Integer.MAX_VALUE;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new ImageView(_context);

                ((ImageView) convertView).setAdjustViewBounds(true);
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);

                // Size is taken from the gallery when the view is first made: 2/5 of its width and
                // 10 px less than its height. A 1000 x 400 px gallery gives 400 x 390 px items.
                // Recycled views keep their first size.
                convertView.setLayoutParams(new Gallery.LayoutParams(
                        (int) (gallery.getWidth() / 2.5),
                        gallery.getHeight() - 10));

                holder.imageView = (ImageView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With no images, a new view stays blank and a recycled one keeps its old drawable.
            if (imgList.size() > 0) {
                holder.imageView.setImageDrawable(imgList.get(position
                        % imgList.size()));
            }
            return convertView;
        }
    }

    /**
     * Caches the gallery item's ImageView in the view's tag so recycled views skip the cast and
     * setup.
     */
    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * Adapter for one category page. Each row shows a programme's poster, name, channel and
     * optional flag, read from one map of lstImageItem.
     */
    private class HotRecomFragmentAdapter extends BaseAdapter {

        ArrayList<HashMap<String, Object>> arrayList;
        LayoutInflater inflater;

        public HotRecomFragmentAdapter(
                ArrayList<HashMap<String, Object>> _arrayList, Activity mContext) {
            arrayList = _arrayList;
            // With a null activity no inflater is created, and getView cannot inflate rows.
            if (mContext != null) {
                inflater = LayoutInflater.from(mContext);
            }
        }

        class ViewHolder {

            ImageView iconImageView;
            ImageView flagTextImageView;
            TextView programTextView;
            TextView channelTextView;

        }

        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view's tag, so the four child views
         * are looked up once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hot_recom_item, parent,
                        false);

                holder.iconImageView = (ImageView) convertView
                        .findViewById(R.id.hot_recom_item_pic);
                holder.flagTextImageView = (ImageView) convertView
                        .findViewById(R.id.hot_recom_item_flag);
                holder.programTextView = (TextView) convertView
                        .findViewById(R.id.hot_recom_item_program);
                holder.channelTextView = (TextView) convertView
                        .findViewById(R.id.hot_recom_item_channel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The picture is requested for every row, so a recycled view swaps to its new
            // programme's poster.
            String imgUrl= (String) arrayList.get(position).get("ItemUrl");
            imageLoader.displayImage(imgUrl,
                    holder.iconImageView);
            holder.programTextView.setText((String) arrayList.get(position)
                    .get("ItemPro"));
            holder.channelTextView.setText((String) arrayList.get(position)
                    .get("ItemChan"));
            // A null or absent ItemFlag clears the flag, so a recycled view drops its old one.
            try {
                Integer flag = (Integer) arrayList.get(position).get("ItemFlag");
                holder.flagTextImageView
                        .setImageResource(flag == null ? 0 : flag);
            } catch (Exception e) {

            }
            return convertView;
        }
    }

    /**
     * Loads the weekly recommendations. The field initialiser and constructor run on the calling
     * (UI) thread and need the fragment's view already inflated. The background step returns "" on
     * success and null when the request or the parse fails, and onPostExecute picks the tip or the
     * pages from that.
     */
    private class LoadData extends AsyncTask<String, Integer, String> {
        ArrayList<HotRecomTypeEntity> allList = null;

        /**
         * Field initialisers run before the constructor body, so this lookup happens as the task
         * is created.
         */
        RelativeLayout tip_relativeLayout = (RelativeLayout) view
                .findViewById(R.id.tip_relativeLayout);
        RelativeLayout relativeLayout_tip_null;

        public LoadData() {
            // Shows the loading tip and hides the "no data" tip until the result arrives.
            tip_relativeLayout.setVisibility(View.VISIBLE);

            relativeLayout_tip_null = (RelativeLayout) view
                    .findViewById(R.id.relativeLayout_tip_null);
            relativeLayout_tip_null.setVisibility(View.GONE);
        }

        protected String doInBackground(String... params) {

            String result = CustomHttpClient.httpGet(params[0]);

            // A null HTTP result returns null at once, which shows the "no data" tip.
            if (result != null) {
                try {
                    HotRecomTypeEntity hotRecomTypeEntity = new HotRecomTypeEntity();
                    HotRecomEntity hotRecomEntity = new HotRecomEntity();
                    ArrayList<HotRecomEntity> RecomPrograms;

                    JSONArray jArray = new JSONArray(result);

                    allList = new ArrayList<HotRecomTypeEntity>();

                    for (int i = 0; i < jArray.length(); i++) {
                        hotRecomTypeEntity = new HotRecomTypeEntity();
                        RecomPrograms = new ArrayList<HotRecomEntity>();

                        JSONObject jo = jArray.getJSONObject(i);
                        // A category without recomPrograms, or any missing string field, throws;
                        // the whole response is then dropped and null is returned.
                        JSONArray jArray2 = jo.getJSONArray("recomPrograms");

                        for (int j = 0; j < jArray2.length(); j++) {

                            JSONObject jo2 = jArray2.getJSONObject(j);
                            hotRecomEntity = new HotRecomEntity();
                            hotRecomEntity.setChannelName(jo2
                                    .getString("channel"));
                            hotRecomEntity.setPicUrl(jo2.getString("poster"));
                            hotRecomEntity.setProgramId(jo2
                                    .getString("programId"));
                            hotRecomEntity.setProgramName(jo2
                                    .getString("programName"));
                            hotRecomEntity.setRecommandType(jo2
                                    .getString("recommandType"));
                            hotRecomEntity.setScore(jo2.getString("score"));

                            RecomPrograms.add(hotRecomEntity);
                        }
                        hotRecomTypeEntity.setProgType(jo
                                .getString("progType"));
                        hotRecomTypeEntity.setProgTypeId(jo
                                .getString("progTypeId"));
                        hotRecomTypeEntity.setRecomPrograms(RecomPrograms);
                        allList.add(hotRecomTypeEntity);
                    }

                } catch (Exception e) {
                    e.toString();
                    return null;
                }

                HashMap<String, Object> map;
                // Built in the same order as allList, so category i keeps index i in lstImageItem,
                // listViews and sImageItemList.
                lstImageItem = new ArrayList<ArrayList<HashMap<String, Object>>>();
                for (int i = 0; i < allList.size(); i++) {
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
                    HotRecomTypeEntity hotRecomTypeEntity = allList.get(i);
                    for (int j = 0; j < hotRecomTypeEntity.getRecomPrograms()
                            .size(); j++) {
                        map = new HashMap<String, Object>();
                        map.put("ItemPic", R.drawable.default_background);
                        // recommandType "0" stores an explicit null flag, "1" and "2" store their
                        // flag drawables, and any other value leaves ItemFlag absent. The row
                        // adapter treats both null and absent as no flag.
                        if (hotRecomTypeEntity.getRecomPrograms().get(j)
                                .getRecommandType().equals("0")) {
                            map.put("ItemFlag", null);
                        } else if (hotRecomTypeEntity.getRecomPrograms().get(j)
                                .getRecommandType().equals("1")) {
                            map.put("ItemFlag", R.drawable.hot_recom_item_flag1);

                        } else if (hotRecomTypeEntity.getRecomPrograms().get(j)
                                .getRecommandType().equals("2")) {
                            map.put("ItemFlag", R.drawable.hot_recom_item_flag2);
                        }
                        map.put("ItemPro", hotRecomTypeEntity.getRecomPrograms().get(j).getProgramName());
                        map.put("ItemChan", hotRecomTypeEntity.getRecomPrograms().get(j).getChannelName());
                        map.put("ItemUrl", hotRecomTypeEntity.getRecomPrograms().get(j).getPicUrl());
                        map.put("ItemProID", hotRecomTypeEntity.getRecomPrograms().get(j).getProgramId());
                        arrayList.add(map);
                    }
                    lstImageItem.add(arrayList);
                }
                // An empty string marks success. onPostExecute only checks the result for null.
                return "";
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // INVISIBLE rather than GONE keeps the tip's space in the layout.
            tip_relativeLayout.setVisibility(View.INVISIBLE);

            if (null == result) {
                relativeLayout_tip_null.setVisibility(View.VISIBLE);
            } else {
                // If the fragment was detached before the task finished, nothing is built.
                if (getActivity() != null) {
                    LayoutInflater mInflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Clearing first makes a repeated load replace the pages rather than append to
                    // them.
                    listViews.clear();
                    HashMap<String, Object> maptitletype;
                    ArrayList<HashMap<String, Object>> listtitletype = new ArrayList<HashMap<String, Object>>();
                    // Each category adds one title map, read by HotRecTitleAdapter under the key
                    // TitleType, and one inflated page.
                    for (int i = 0; i < allList.size(); i++) {
                        maptitletype = new HashMap<String, Object>();
                        maptitletype.put("TitleType", allList.get(i).getProgType());
                        listtitletype.add(maptitletype);
                        View pageView = mInflater.inflate(
                                R.layout.hot_recommend_item, null);
                        listViews.add(pageView);
                    }
                    titleAdapter = new HotRecTitleAdapter(getActivity(),
                            listtitletype);
                    gridView.setAdapter(titleAdapter);
                    size = listtitletype.size();

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    density = dm.density;
                    // Example: a tablet (length 140) with density 1.5 and 5 categories gives
                    // gridviewWidth = 5 * 144 * 1.5 = 1080 px and itemWidth = 210 px.
                    gridviewWidth = (int) (size * (length + 4) * density);
                    itemWidth = (int) (length * density);
                    // The explicit width, together with NO_STRETCH and one column per category,
                    // lays all titles out in a single row that the HorizontalScrollView can
                    // scroll.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
                    gridView.setLayoutParams(params);
                    gridView.setColumnWidth(itemWidth);
                    gridView.setHorizontalSpacing(5);
                    gridView.setStretchMode(GridView.NO_STRETCH);
                    gridView.setNumColumns(size);
                    // A title click moves the pager. The pager's listener then calls changeView,
                    // which also scrolls the title row.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            viewPager.setCurrentItem(position);
                            titleAdapter.setSelection(position);
                            titleAdapter.notifyDataSetChanged();
                        }
                    });
                    // Runs only after titleAdapter, itemWidth and the pages exist, because
                    // changeView(0) uses all of them.
                    initViewPager();

                    sImageItemList = new ArrayList<HotRecomFragmentAdapter>();

                    for (int i = 0; i < allList.size(); i++) {
                        saImageItems = new HotRecomFragmentAdapter(lstImageItem.get(i),
                            getActivity());
                        GridView hot_grid = (GridView) listViews.get(
                                i).findViewById(R.id.hot_grid);

                        hot_grid.setAdapter(saImageItems);
                        sImageItemList.add(saImageItems);

                        // Copied to a final local so each grid's listener reads its own category
                        // list.
                        final int index = i;
                        hot_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), ProgramDetailActivity.class);
                                String programId = (String) lstImageItem
                                        .get(index).get(position)
                                        .get("ItemProID");
                                intent.putExtra("programID", programId);
                                intent.putExtra("programName",
                                        (String) lstImageItem
                                                .get(index).get(position)
                                                .get("ItemPro"));
                                // As with the banner, the detail screen opens only for a non-empty
                                // programme id.
                                if (programId != null && programId.length() > 0) {
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Worker-thread version of loadImages. It asks each category adapter for a new row per
     * programme and passes that row's picture view and URL to imageLoader. It always returns null,
     * and its progress and completion hooks add nothing.
     */
    private class LoadImg extends AsyncTask<Integer, Bitmap, Bitmap> {

        int count = 0;

        protected Bitmap doInBackground(Integer... params) {

            count = lstImageItem.size();
            for (int i = 0; i < count; i++) {
                ArrayList<HashMap<String, Object>> item = lstImageItem.get(i);

                for (int j = 0; j < item.size(); j++) {
                    HashMap<String, Object> map = item.get(j);

                    try {
                        String url = (String) map.get("ItemUrl");
                        imageLoader.displayImage(
                                url,
                                (ImageView) sImageItemList.get(i)
                                        .getView(j, null, null)
                                        .findViewById(R.id.hot_recom_item_pic));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        protected void onProgressUpdate(Bitmap... progress) {

        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Title row adapter. clickTemp is the highlighted index, so callers call setSelection and then
     * notifyDataSetChanged to move the highlight.
     */
    public class HotRecTitleAdapter extends BaseAdapter {
        TextView focusTextView;
        private Context _context;
        ColorStateList selected_csl, unselected_csl;
        ArrayList<HashMap<String, Object>> _listTitleType;
        private int clickTemp = 0;

        public HotRecTitleAdapter(Context context,
                ArrayList<HashMap<String, Object>> listTitleType) {
            _context = context;
            _listTitleType = listTitleType;
            // Colours come from the fragment's activity, not from the passed context.
            Resources res = getActivity().getResources();
            selected_csl = res.getColorStateList(R.color.detail_text_select);
            unselected_csl = res.getColorStateList(R.color.detail_text_normal);
        }

        public void setSelection(int position) {
            clickTemp = position;
        }

        /**
         * Inflates a new view on every call and ignores convertView, so each cell always reflects
         * the current clickTemp. focusTextView holds only the most recently built title.
         */
        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View vi = li.inflate(R.layout.hot_recommend_item_title_type, null);

            focusTextView = (TextView) vi.findViewById(R.id.hot_grid_title_type_textView);
            focusTextView.setText((CharSequence) _listTitleType.get(position).get("TitleType"));

            // Only the cell at clickTemp gets the selected colours and background; all others are
            // drawn as normal.
            if (clickTemp == position) {
                focusTextView.setTextColor(selected_csl);
                focusTextView.setBackgroundResource(R.drawable.detail_text_bg_select_hd);
            } else {
                focusTextView.setTextColor(unselected_csl);
                focusTextView.setBackgroundResource(R.drawable.detail_text_bg_normal_hd);
            }
            return vi;
        }

        public int getCount() {
            return _listTitleType.size();
        }

        /**
         * Returns the position itself; the title text is read from _listTitleType inside getView.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

    }
}
