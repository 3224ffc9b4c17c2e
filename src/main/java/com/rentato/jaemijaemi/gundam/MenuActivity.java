/*
 * Shows a paged list of posts for one of six categories, loaded from a web API, under an ad banner
 * on a full-screen layout. onCreate reads the starting category, hides the system bars, loads the
 * ad, then moveCategory highlights the matching top button and asks selectPost for page 1. WebApi
 * calls back onCompleteWebApi with the sequence name chosen in selectPost: "selectPost" replaces
 * the list and builds a new adapter and listeners, while "selectPostMore" appends the next page
 * when the list is scrolled to its end. The fields page, isMore, listItem and listItems are shared
 * by the request code, the callbacks and the adapter.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rentato.jaemijaemi.gundam2.R;
import com.rentato.util.ImageDownloader;
import com.rentato.util.Rune;
import com.rentato.util.WebApi;
import com.rentato.util.bean.TaskResultData;
import com.rentato.util.bean.TaskSequenceData;
import com.rentato.util.bean.WebApiResultData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MenuActivity extends Activity implements WebApi.WebApiListener {
    /**
     * Root view whose system UI flags are set; it stays null until initScreen runs, and the
     * methods that use it check for that.
     */
    private FrameLayout layoutMain;
    private AdView adView;
    private ListView listView;
    private CustomBaseAdapter customAdapter;
    /**
     * One-based page number sent to the API; reset to 1 for a fresh load and raised by one for
     * each "more" request.
     */
    private int page;
    /**
     * Rows asked for per page; together with page it also decides whether another page may exist.
     */
    private int length = 30;
    /**
     * Whether a scroll to the end may ask for another page; reset on each fresh load and cleared
     * once count falls below page * length.
     */
    private boolean isMore = true;
    /**
     * Category 1 to 6: picks the highlighted top button and is sent as the second where_val.
     */
    private int category = 1;

    /**
     * Result holder for the latest request; onCompleteWebApi reads count and items from this
     * field, so it must be the object handed to the latest TaskSequenceData.
     */
    WebApiResultData listItem;
    /**
     * Rows shown by the adapter: null until the first non-empty load, replaced by each first page
     * and appended to by later pages.
     */
    ArrayList<HashMap<String, String>> listItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);

        page = 1;
        // Falls back to category 1 when the starting intent carries no "category" extra.
        category = getIntent().getIntExtra("category", 1);

        initScreen();
        // Runs after setContentView, since it looks up the top buttons in the inflated layout.
        moveCategory();
    }

    private void initScreen() {
        layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
        hideSystemUI();
        initAd();
    }

    private void initAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Maps each top button id to category 1 to 6; tapping the category already shown does nothing,
     * so the list is not reloaded.
     */
    public void topSubClick(View v) {
        if(v.getId() == R.id.btn_top_sub1) {
            if (category != 1) {
                category = 1;
                moveCategory();
            }
        }
        else if(v.getId() == R.id.btn_top_sub2) {
            if (category != 2) {
                category = 2;
                moveCategory();
            }
        }
        else if(v.getId() == R.id.btn_top_sub3) {
            if (category != 3) {
                category = 3;
                moveCategory();
            }
        }
        else if(v.getId() == R.id.btn_top_sub4) {
            if (category != 4) {
                category = 4;
                moveCategory();
            }
        }
        else if(v.getId() == R.id.btn_top_sub5) {
            if (category != 5) {
                category = 5;
                moveCategory();
            }
        }
        else if(v.getId() == R.id.btn_top_sub6) {
            if (category != 6) {
                category = 6;
                moveCategory();
            }
        }
    }

    /**
     * Gives the selected button its pressed image and the other five their normal images, then
     * loads page 1; a category outside 1 to 6, such as an extra of 7, matches no branch, so no
     * button changes and nothing is loaded.
     */
    public void moveCategory() {
        if(category == 1) {
            ((ImageButton)findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.top_sub_01_over);
            ((ImageButton)findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton)findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton)findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton)findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton)findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);
            selectPost();
        }
        else if(category == 2) {
            ((ImageButton)findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton)findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.top_sub_02_over);
            ((ImageButton)findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton)findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton)findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton)findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);
            selectPost();
        }
        else if(category == 3) {
            ((ImageButton)findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton)findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton)findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.top_sub_03_over);
            ((ImageButton)findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton)findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton)findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);
            selectPost();
        }
        else if(category == 4) {
            ((ImageButton)findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton)findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton)findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton)findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.top_sub_04_over);
            ((ImageButton)findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton)findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);
            selectPost();
        }
        else if(category == 5) {
            ((ImageButton)findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton)findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton)findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton)findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton)findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.top_sub_05_over);
            ((ImageButton)findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);
            selectPost();
        }
        else if(category == 6) {
            ((ImageButton)findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton)findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton)findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton)findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton)findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton)findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.top_sub_06_over);
            selectPost();
        }
    }

    /**
     * Home closes the screen; left and right step the category by one within 1 to 6, so right on
     * category 6 or left on category 1 does nothing.
     */
    public void botMenuClick(View v) {
        if(v.getId() == R.id.btn_bot_home) {
            finish();
        }
        else if(v.getId() == R.id.btn_bot_left) {
            if(category > 1) {
                --category;
                moveCategory();
            }
        }
        else if(v.getId() == R.id.btn_bot_right) {
            if(category < 6) {
                ++category;
                moveCategory();
            }
        }
    }

    private void selectPost() {
        selectPost(false);
    }
    private void selectPost(boolean isMore) {
        // The dialog is hidden by either callback, and its shown flag keeps the scroll listener
        // from asking for a page while this one is in flight.
        Rune.showProgressDialog(this);
        WebApi webApi = new WebApi();
        webApi.setWebApiListener(this);

        listItem = new WebApiResultData(WebApiResultData.REQUEST_TYPE_GET, WebApiResultData.RESULT_TYPE_JSON);

        String sequenceName;
        if(isMore) {
            ++page;
            // Keeps page below 10000: from 9999 it goes to 10000 and wraps to 0.
            page = page % 10000;
            sequenceName = "selectPostMore";
        }
        else {
            page = 1;
            // The sequence name is what onCompleteWebApi checks to choose between replacing and
            // appending.
            sequenceName = "selectPost";
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("api_action", "select.post"));
        params.add(new BasicNameValuePair("where_key", "board_idx,category"));
        // Keys and values are paired by position, so board_idx is 2 and category is the current
        // one; category 3 sends "2,3".
        params.add(new BasicNameValuePair("where_val", "2,"+category));
        params.add(new BasicNameValuePair("orderby", "timestamp"));
        params.add(new BasicNameValuePair("page", ""+page));
        params.add(new BasicNameValuePair("length", ""+length));

        // listItem is given as the result target, which is why the callback reads the field rather
        // than the result argument.
        webApi.addTaskSequenceData(new TaskSequenceData(sequenceName, "http://board.example/api/rune.php", params, listItem));
        webApi.startTask();
    }

    @Override
    public void onCompleteWebApi(TaskResultData result) {
        // Fresh load: hides the dialog, reads count and either empties the list or installs a new
        // adapter over the returned items.
        if(result.sequenceName.equals("selectPost")) {
            Rune.hideProgressDialog();
            isMore = true;
            String countTxt = listItem.getString("count");
            int count = 0;
            try {
                // A missing or non-numeric count stays 0 and is handled as no results.
                count = Integer.parseInt(countTxt);
            } catch (Exception ex) {}

            // 결과 없음
            if(count < 1) {
                // Clears the old rows in place so the still-attached adapter shows an empty list
                // after the notify below.
                if(listItems != null) {
                    listItems.clear();
                }
                if(listView != null && customAdapter != null) {
                    customAdapter.notifyDataSetChanged();
                }
                return;
            }

            // 추가 여부
            if(count < page * length) {
                isMore = false;
            }

            // 처리
            listItems = listItem.getArrayList("items");
            // A new adapter and new listeners are installed on every fresh load; the click
            // listener reads the listItems field when tapped, so it always indexes the list being
            // shown.
            customAdapter = new CustomBaseAdapter(this);
            listView = (ListView)findViewById(R.id.listItems);
            listView.setAdapter(customAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The row position indexes listItems directly, and its post_idx is passed to
                    // DetailActivity as a string extra.
                    String post_idx = listItems.get(position).get("post_idx");

                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    intent.putExtra("post_idx", post_idx);
                    startActivity(intent);
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }

                // Asks for the next page only when the last visible row is the adapter's final row
                // and isMore still holds.
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 스크롤이 끝에 도달했다면
                    // A fling changes the state several times: while the progress dialog shows, a
                    // page is on its way and no other is asked for.
                    if ((listView.getLastVisiblePosition() == customAdapter.getCount() - 1) &&
                            isMore && !Rune.isProgressDialogShow) {
                        selectPost(true);
                    }
                }
            });
        }
        // Append branch; it uses customAdapter without a check, which holds because a scroll, and
        // so this request, can only come from a list installed by the "selectPost" branch.
        if(result.sequenceName.equals("selectPostMore")) {
            Rune.hideProgressDialog();
            String countTxt = listItem.getString("count");
            int count = 0;
            try {
                count = Integer.parseInt(countTxt);
            } catch (Exception ex) {}

            // 결과가 있으면
            if(count >= 1) {
                // 추가
                if(count < page * length) {
                    // With page 2 and length 30, a count of 45 is below 60, so no further page is
                    // asked for.
                    isMore = false;
                }
                ArrayList<HashMap<String, String>> tmpArr = listItem.getArrayList("items");
                // Rows are appended only when both lists exist; with a count below 1 nothing here
                // changes, isMore included.
                if(tmpArr != null && listItems != null) {
                    listItems.addAll(tmpArr);
                }
                customAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onErrorWebApi(TaskResultData result) {
        // Hides the dialog so scroll loads can trigger again and shows a toast; the list and its
        // adapter are left as they were.
        Rune.hideProgressDialog();
        Rune.showToast(this, "서버와 통신을 실패하였습니다. 다시 시도해주세요.");
    }

    /**
     * Hides the status and navigation bars with non-sticky immersive mode; SYSTEM_UI_FLAG_VISIBLE
     * is 0 and adds nothing to the combined flags.
     */
    private void hideSystemUI() {
        if(layoutMain != null) {
            layoutMain.setSystemUiVisibility(FrameLayout.SYSTEM_UI_FLAG_VISIBLE
                    | FrameLayout.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | FrameLayout.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | FrameLayout.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | FrameLayout.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | FrameLayout.SYSTEM_UI_FLAG_FULLSCREEN
                    | FrameLayout.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
    /**
     * Shows the bars again but keeps the layout flags, so content stays laid out beneath them and
     * does not jump.
     */
    private void showSystemUI() {
        if(layoutMain != null) {
            layoutMain.setSystemUiVisibility(FrameLayout.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | FrameLayout.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | FrameLayout.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hidden bars with sticky immersive mode each time the window regains focus,
        // for example on return from DetailActivity.
        if (hasFocus) {
            if(layoutMain != null) {
                layoutMain.setSystemUiVisibility(FrameLayout.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        FrameLayout.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        FrameLayout.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        FrameLayout.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        FrameLayout.SYSTEM_UI_FLAG_FULLSCREEN |
                        FrameLayout.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Reads the activity's listItems field directly, so calling notifyDataSetChanged after
     * changing that list is what refreshes the rows.
     */
    private class CustomBaseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageDownloader imageDownloader;

        private CustomBaseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageDownloader = new ImageDownloader();
        }

        @Override
        public int getCount() {
            // A list that is still null counts as zero rows.
            return (listItems != null ? listItems.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map; row data is read from listItems by position
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when given one; every field below is set again so no old
            // content carries over.
            if(v == null) {
                v = inflater.inflate(R.layout.list_menu_row, null);
            }
            LinearLayout rowLay = (LinearLayout)v.findViewById(R.id.listRowLay);
            // Alternates the background by position: even rows get one shade, odd rows the other.
            if(position % 2 == 0) {
                rowLay.setBackgroundColor(Color.parseColor("#edece5"));
            }
            else {
                rowLay.setBackgroundColor(Color.parseColor("#f5f5f1"));
            }

            ImageView rowImage = (ImageView)v.findViewById(R.id.listRowImage);
            // Appending "" turns a missing thumbnail into the string "null" rather than passing
            // null on.
            ImageDownloader.download(listItems.get(position).get("thumbnail")+"", rowImage);

            TextView rowTitle = (TextView)v.findViewById(R.id.listRowTitle);
            // A missing title likewise shows as "null".
            String tmpStr = listItems.get(position).get("title")+"";
            rowTitle.setText(tmpStr);

            TextView rowDesc = (TextView)v.findViewById(R.id.listRowDesc);
            tmpStr = listItems.get(position).get("description")+"";
            // Turns HTML into plain text: <br>, <br/> and <br /> become newlines first, then other
            // tags, including ones with attributes such as <p class="a">, are removed.
            tmpStr = tmpStr.replaceAll("<br( )?(/)?>", "\n");
            tmpStr = tmpStr.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
            tmpStr = tmpStr.replaceAll("&lt;", "<");
            tmpStr = tmpStr.replaceAll("&gt;", ">");
            tmpStr = tmpStr.replaceAll("&nbsp;", " ");
            // "&amp;" goes last, so "&amp;lt;" shows as "&lt;" and is not decoded twice.
            tmpStr = tmpStr.replaceAll("&amp;", "&");
            // Collapses runs of newlines, so "a\n\n\nb" becomes "a\nb".
            tmpStr = tmpStr.replaceAll("\n{2,}", "\n");
            rowDesc.setText(tmpStr);
            Rune.log(tmpStr);
            return v;
        }
    }
}
