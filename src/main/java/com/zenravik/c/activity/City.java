/*
 * Lets the user pick a city from a server list with a letter index bar beside it. CityListTask
 * fetches the cities, copies each hot one into a group tagged 热, tags every city by the first
 * character of Spell, sorts them and binds a CityAdapter with the index letters. The bar's letters
 * are built on window focus change, once its height is known, and touching it jumps the list to
 * the adapter's row for that letter. Choosing a city stores it, resets the saved location, flags
 * ShopList and closes the screen.
 */
package com.zenravik.c.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.adapter.CityAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_City;
import com.zenravik.c.ui.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class City extends Base {

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @InjectView(id = R.id.livCity)
    ListView livCity;

    @InjectView(id = R.id.lilIndex)
    LinearLayout lilIndex;

    @InjectView(id = R.id.tvLetter)
    TextView tvLetter;

    private CityAdapter cityAdapter;

    private List<GX_City> cityList;

    /**
     * The bar draws letters top to bottom in this order and a touch maps to a letter by its
     * position here, so 热 first matches the hot group at the top of the list.
     */
    private String[] indexs = {"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    //维护索引字符串数组

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        Injector.injectInto(this);
        tevTitle.setText("选择城市");
        tvLetter.setVisibility(View.INVISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                City.this.finish();
            }
        });

        CityListTask task = new CityListTask();
        task.execute();
    }

    /**
     * Called only after a non-empty load, so from then on the adapter and its selector map exist;
     * before that, index touches do nothing.
     */
    private void Bind() {
        cityAdapter = new CityAdapter(this, cityList, indexs);
        livCity.setAdapter(cityAdapter);
        livCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }


    public void CityOnClick(View view) {
        GX_City c = (GX_City) view.getTag();
        WashApplication.setStorage("CityId", c.CityId+"");
        // replace removes every 市 in the name, not only a trailing one.
        WashApplication.setStorage("CityName", c.Name.replace("市",""));
        // Address and both coordinates are reset, Lat and Lng to "0", so a previous location is
        // not kept with the new city.
        WashApplication.setStorage("Address","");
        WashApplication.setStorage("Lat","0");
        WashApplication.setStorage("Lng","0");
        ShopList.Reflesh = true;
        finish();
    }

    /**
     * Pixel height of one index letter, shared by the letter layout and the touch mapping; it is 0
     * until the first focus change.
     */
    int height;

    /**
     * lilIndex has its real height only once the window is laid out. This runs on every focus
     * change, gaining or losing, and each call lays the letter views out afresh. Example: a 540 px
     * bar with 27 entries gives 20 px per letter.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //给LinearLayout添加子TextView，由于handler机制这里需要对控件绘制结束事件进行处理
        height = lilIndex.getHeight() / indexs.length;// 计算每个TextView的高度
        lilIndex.removeAllViews();
        getIndexView();
    }

    public void getIndexView() {
        // One LayoutParams object is shared by all letters, each WRAP_CONTENT wide and height px
        // tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                height);
        for (int i = 0; i < indexs.length; i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(indexs[i]);
            tv.setPadding(10, 0, 10, 0);
            lilIndex.addView(tv);
            lilIndex.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch y, relative to the bar, divided by the letter height picks the
                    // letter: with 20 px letters, y = 65 gives index 3, "C". The cast truncates
                    // toward zero, so y between -20 and 0 also lands on index 0.
                    float y = event.getY();// 触摸的纵坐标
                    // 获取点击的字母索引
                    int index = (int) (y / height);
                    // 验证索引合法性
                    if (index > -1 && index < indexs.length) {
                        // 获取选中的索引项
                        String key = indexs[index];
                        // Before the list is bound, or for a letter with no city in the adapter's
                        // selector map, the list does not move.
                        if (cityAdapter != null && cityAdapter.getSelector().containsKey(key)) {
                            // 根据被触摸的索引值获取列表项position值
                            int pos = cityAdapter.getSelector().get(key);
                            // Header rows shift list positions, so the selector's data position is
                            // offset by their count.
                            if (livCity.getHeaderViewsCount() > 0) {// 防止ListView有标题栏
                                livCity.setSelectionFromTop(
                                        pos + livCity.getHeaderViewsCount(), 0);
                            } else {
                                // 将选中项设置到可视范围的顶端位置
                                livCity.setSelectionFromTop(pos, 0);
                            }
                            // 显示选中的索引字符串
                            tvLetter.setVisibility(View.VISIBLE);
                            tvLetter.setText(indexs[index]);

                        }
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            lilIndex.setBackgroundColor(Color
                                    .parseColor("#00ffffff"));
                            tvLetter.setVisibility(View.INVISIBLE);
                            break;

                        case MotionEvent.ACTION_DOWN:
                            lilIndex.setBackgroundColor(Color
                                    .parseColor("#606060"));
                        default:
                            break;
                    }
                    // Returning true claims the gesture, so the bar keeps getting MOVE and UP
                    // events and dragging along it keeps jumping the list.
                    return true;
                }

            });
        }
    }

    class CityListTask extends AsyncTask<String, Void, Response<List<GX_City>>> {
        private CustomProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = showProgressDialog(City.this);
        }

        @Override
        protected Response<List<GX_City>> doInBackground(String... params) {
            return APICall.Main_CityList();
        }

        @Override
        protected void onPostExecute(Response<List<GX_City>> result) {
            super.onPostExecute(result);
            // An empty or failed result leaves the list unbound and only dismisses the dialog.
            if (result != null && result.data != null && result.data.size() > 0) {
                cityList = result.data;
                List<GX_City> hotCitys = new ArrayList<GX_City>();
                GX_City t = null;
                for (GX_City tmp : cityList) {
                    if(tmp.IsHot){
                        try {
                            // A clone is tagged 热 so the original keeps its spelling letter; a hot
                            // city thus appears twice, in the hot group and under its letter. A
                            // city whose clone throws is left out of the hot group.
                            t = tmp.clone();
                            t.Index="热";
                            hotCitys.add(t);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    tmp.Index = String.valueOf(tmp.Spell.charAt(0));
                }

                // Collections.sort is stable, so cities sharing a letter keep the server's order;
                // the hot clones are added after sorting and stay at the top in server order.
                Collections.sort(cityList,new CityComparator());
                cityList.addAll(0,hotCitys);
                Bind();
            }
            dialog.dismiss();
        }
    }

    class CityComparator implements Comparator<GX_City> {
        public int compare(GX_City p1, GX_City p2) {
            return p1.Index.compareTo(p2.Index);
        }
    }
}
