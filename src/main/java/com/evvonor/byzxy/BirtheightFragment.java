/*
 * Shows a birth-date form and fills it with the results of three web lookups, starting from the
 * current date and time when the view is created. Picking a date or time updates the fields and
 * calls select, which calls convert only once both have been picked. convert's response is stored
 * in result_birthEight and posted to handler as code 1. Code 1 fills the main panel and starts the
 * zodiac query and, when a sign name is present, the constellation query. Each reply is stored in
 * its own field and posted as its own code. The static Contant fields keep the last chosen values
 * so each picker dialog opens on them.
 */
package com.evvonor.byzxy;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.Contant;
import com.evvonor.byzxy.entity.BirthEight;
import com.evvonor.byzxy.entity.Constellation;
import com.evvonor.byzxy.entity.Result;
import com.evvonor.byzxy.entity.Zodiac;
import com.evvonor.byzxy.httpUtil.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Network callbacks write the result fields on a worker thread, and handler reads them on the
 * thread that built the fragment. Each field is assigned before its message is sent, so the
 * handler sees the value that matches the message.
 */
public class BirtheightFragment extends Fragment{

    View view;
    TextView text_date,text_time,text_week,text_animal,text_astro,text_eight,text_shu,text_five,text_lose;
    TextView text_nongliriqi;
    TextView text_nongliriqi2;
    TextView text_ganzi;
    LinearLayout linearLayout_values;
    LinearLayout linearLayout_values_constellation;

    /**
     * Once set, these flags are never cleared, so after both pickers have been used once, every
     * later pick queries again at once.
     */
    boolean isCheckDate=false;
    boolean isCheckTime=false;

    /**
     * Holds the date sent to the birth-eight query, with month 1-based (March is 3). Only hour,
     * not minute, goes into the request.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;

    /**
     * Each holds the latest successful parsed reply. A new query overwrites it.
     */
    Result result_birthEight,result_Zodiac;
    Result result_Constellation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root parameters are not applied
        // against container.
        view=inflater.inflate(R.layout.fragment_bireight,null);
        text_nongliriqi=(TextView)view.findViewById(R.id.text_nongliriqi);
        text_nongliriqi2=(TextView)view.findViewById(R.id.text_nongliriqi2);
        text_ganzi=(TextView)view.findViewById(R.id.text_ganzi);
        text_week=(TextView)view.findViewById(R.id.text_week);
        text_animal=(TextView)view.findViewById(R.id.text_animal);
        text_astro=(TextView)view.findViewById(R.id.text_astro);
        text_eight=(TextView)view.findViewById(R.id.text_eight);
        text_shu=(TextView)view.findViewById(R.id.text_shu);
        text_five=(TextView)view.findViewById(R.id.text_five);
        text_lose=(TextView)view.findViewById(R.id.text_lose);

        linearLayout_values=(LinearLayout) view.findViewById(R.id.linearLayout_values);
        linearLayout_values_constellation=(LinearLayout) view.findViewById(R.id.linearLayout_values_constellation);

        text_date=(TextView)view.findViewById(R.id.text_date);
        text_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the last chosen date from Contant. MONTH is stored 1-based
                // and the dialog wants 0-based, hence the minus one.
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                        isCheckDate=true;
                        year=y;
                        // DatePicker months are 0-based, so choosing March gives monthOfYear 2 and
                        // month 3. The label then reads, for example, 2000年3月5日.
                        month=(monthOfYear+1);
                        day=dayOfMonth;
                        text_date.setText(String.format("%d年%d月%d日",year,month,day));
                        // select runs before Contant is updated. Nothing in select reads Contant,
                        // so the order does not change the query.
                        select();

                        Contant.YEAR=year;
                        Contant.MONTH=month;
                        Contant.DAY=day;
                    }

                },Contant.YEAR,Contant.MONTH-1,Contant.DAY).show();
            }
        });
        text_time=(TextView)view.findViewById(R.id.text_time);
        text_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true opens the picker in 24-hour mode, so hourOfDay ranges 0 to 23.
                // That is the value sent as hour.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        isCheckTime=true;
                        hour=hourOfDay;
                        text_time.setText(String.format("%d点%d分",hour,minute));
                        select();

                        Contant.HOUR=hour;
                        Contant.MINUTE=minute;
                    }
                },Contant.HOUR,Contant.MINUTE,true).show();
            }
        });

        // Time.month is 0-based like the picker's month, so one is added to match the 1-based form
        // used everywhere else.
        Time t=new Time();
        t.setToNow();// 取得系统时间
        year=t.year;
        month=t.month + 1;
        day=t.monthDay;
        hour=t.hour;
        minute=t.minute;

        text_date.setText(year+"年"+month+"月"+day+"日");
        text_time.setText(hour+"点"+minute+"分");

        // Seeding Contant here makes the first dialog open on the current date and time instead of
        // on whatever earlier values the static fields held.
        Contant.YEAR=year;
        Contant.MONTH=month;
        Contant.DAY=day;
        Contant.HOUR=hour;
        Contant.MINUTE=minute;

        // The first query runs at once with the current date and hour, without going through
        // select.
        convert();

        return view;
    }

    /**
     * A toast asks for whichever half is still missing. With neither picked nothing happens,
     * though the pickers always set one flag before calling select.
     */
    public void select(){
        if(isCheckTime==false&&isCheckDate==true){
            showMsg("请再选择出生时间");
            return;
        }
        if(isCheckTime==true&&isCheckDate==false){
            showMsg("请再选择出生日期");
            return;
        }
        if(isCheckTime==true&&isCheckDate==true){
            convert();
            return;
        }
    }

    public void convert(){
        // The URL is built by plain concatenation. For example, 2000-3-5 at hour 8 gives
        // year=2000&month=3&day=5&hour=8. Only the hour is sent, so changing minutes alone returns
        // the same data.
        final String apiKey="YOUR_BIRTHEIGHT_API_KEY";
        String birthEightURL="https://apis.juhe.cn/birthEight/query?key="+apiKey+"&year="+year+"&month="+month+"&day="+day+"&hour="+hour;
        // The key is masked before logging, so only the query parameters appear in the log.
        Log.i("---->",birthEightURL.replace(apiKey,"***"));
        Util.sendOkHttpRequest(birthEightURL, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs these callbacks off the main thread, so the views are updated only
                // through handler messages, never here.
                String json=response.body().string();
                BirthEight birthEight=Util.getBirthEightByJsonStr(json);
                // The result is stored before the message is sent, because handler reads
                // result_birthEight when it handles code 1.
                if(birthEight.getError_code()==0){
                    result_birthEight=birthEight.getResult();
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure and an error_code other than zero both lead to the same code 0
                // message.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Dispatches on msg.what: 1 birth-eight, 2 constellation, 3 zodiac, 0 failure. The blocks are
     * independent ifs, so each code touches only its own views. Once the fragment has left its
     * activity, messages are dropped.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(getActivity()==null){
                return;
            }
            if(msg.what==1){//八字接口
                linearLayout_values.setVisibility(View.VISIBLE);

                text_week.setText(result_birthEight.getNcWeek());
                text_nongliriqi.setText(result_birthEight.getYear()+"年"+result_birthEight.getMonth()+"月"+result_birthEight.getDay()+"日");
                // The zodiac query uses the year, month and day strings from the birth-eight
                // result, not the picked date. It is started before the rest of the panel is
                // filled, and its reply arrives later as code 3.
                getZodiacInfos(result_birthEight.getYear(),result_birthEight.getMonth(),result_birthEight.getDay());
                text_nongliriqi2.setText(result_birthEight.getImonthCn()+" "+result_birthEight.getIDayCn());
                text_ganzi.setText(result_birthEight.getGzYear()+" "+result_birthEight.getGzMonth()+" "+result_birthEight.getGzDay());
                text_animal.setText(result_birthEight.getAnimal());
                String astro=result_birthEight.getAstro();
                Log.i("---->",astro);
                text_astro.setText(astro);
                // A sign name that is empty or only the suffix 座 counts as none. The constellation
                // panel is hidden and no constellation request is sent, so no code 2 follows for
                // this query.
                if(astro.isEmpty()||astro.equals("座")){
                    showMsg("暂未查询到星座");
                    linearLayout_values_constellation.setVisibility(View.GONE);
                }else{
                    getConstellationInfos(astro);
                    linearLayout_values_constellation.setVisibility(View.VISIBLE);
                }

                // Each element is joined with a trailing space, so ["a","b"] becomes "a b ". An
                // empty array leaves the text empty.
                String[] eightArray=result_birthEight.getEightAll().getEight();
                String eight="";
                for(int i=0;i<eightArray.length;i++){
                    eight+=eightArray[i]+" ";
                }
                text_eight.setText(eight);
                text_shu.setText(result_birthEight.getEightAll().getShu());
                String[] fiveArray=result_birthEight.getFiveAll().getFive();
                String five="";
                for(int i=0;i<fiveArray.length;i++){
                    five+=fiveArray[i]+" ";
                }
                text_five.setText(five);
                // An empty lose value is shown as 无 so the field is never blank.
                if(result_birthEight.getFiveAll().getLose().equals("")){
                    text_lose.setText("无");
                }else{
                    text_lose.setText(result_birthEight.getFiveAll().getLose());
                }
            }
            if(msg.what==2){//星座
                String name=result_Constellation.getName();
                // Views for this panel are looked up by id on each message rather than cached in
                // fields, using the view inflated in onCreateView.
                TextView tv_name=(TextView) view.findViewById(R.id.text_constellation_name);
                tv_name.setText(name+"解读");
                ImageView imageView=(ImageView)view.findViewById(R.id.constellationIcon);
                // The name is checked against twelve sign names. If none matches, the icon keeps
                // whatever it showed before. Only the icon depends on the name; all the text
                // fields below are filled from the result either way.
                if(name.equals("白羊座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_baiyang));
                }
                if(name.equals("金牛座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_jinniu));
                }
                if(name.equals("双子座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_shuangzi));
                }
                if(name.equals("巨蟹座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_juxie));
                }
                if(name.equals("狮子座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_shizi));
                }
                if(name.equals("处女座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_chunv));
                }
                if(name.equals("天秤座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_tiancheng));
                }
                if(name.equals("天蝎座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_tianxie));
                }
                if(name.equals("射手座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_sheshou));
                }
                if(name.equals("摩羯座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_moxie));
                }
                if(name.equals("水瓶座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_shuiping));
                }
                if(name.equals("双鱼座")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_shuangyu));
                }
                ((TextView)view.findViewById(R.id.text_constellation_range)).setText(result_Constellation.getRange());
                ((TextView)view.findViewById(R.id.text_constellation_zxtd)).setText(result_Constellation.getZxtd());
                ((TextView)view.findViewById(R.id.text_constellation_sssx)).setText(result_Constellation.getSssx());
                ((TextView)view.findViewById(R.id.text_constellation_zggw)).setText(result_Constellation.getZggw());
                ((TextView)view.findViewById(R.id.text_constellation_yysx)).setText(result_Constellation.getYysx());
                ((TextView)view.findViewById(R.id.text_constellation_zdtz)).setText(result_Constellation.getZdtz());
                ((TextView)view.findViewById(R.id.text_constellation_zgxx)).setText(result_Constellation.getZgxx());
                ((TextView)view.findViewById(R.id.text_constellation_xyys)).setText(result_Constellation.getXyys());
                ((TextView)view.findViewById(R.id.text_constellation_jssw)).setText(result_Constellation.getJssw());
                ((TextView)view.findViewById(R.id.text_constellation_xyhm)).setText(result_Constellation.getXyhm());
                ((TextView)view.findViewById(R.id.text_constellation_kyjs)).setText(result_Constellation.getKyjs());
                ((TextView)view.findViewById(R.id.text_constellation_bx)).setText(result_Constellation.getBx());
                ((TextView)view.findViewById(R.id.text_constellation_yd)).setText(result_Constellation.getYd());
                ((TextView)view.findViewById(R.id.text_constellation_qd)).setText(result_Constellation.getQd());
                ((TextView)view.findViewById(R.id.text_constellation_jbtz)).setText(result_Constellation.getJbtz());
                ((TextView)view.findViewById(R.id.text_constellation_jttz)).setText(result_Constellation.getJttz());
                ((TextView)view.findViewById(R.id.text_constellation_xsfg)).setText(result_Constellation.getXsfg());
                ((TextView)view.findViewById(R.id.text_constellation_gxmd)).setText(result_Constellation.getGxmd());
                ((TextView)view.findViewById(R.id.text_constellation_zj)).setText(result_Constellation.getZj());

            }
            // Same pattern as code 2: twelve names pick the icon, and an unknown name leaves it
            // unchanged. Among these fields, the getAq text alone has each <br> turned into a line
            // break before display.
            if(msg.what==3){//生肖
                String name=result_Zodiac.getName();
                ImageView imageView=(ImageView)view.findViewById(R.id.zodiacIcon);
                if(name.equals("卯兔")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_tu));
                }
                if(name.equals("辰龙")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_long));
                }
                if(name.equals("巳蛇")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_she));
                }
                if(name.equals("午马")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ma));
                }
                if(name.equals("未羊")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_yang));
                }
                if(name.equals("申猴")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_hou));
                }
                if(name.equals("酉鸡")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ji));
                }
                if(name.equals("戌狗")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_gou));
                }
                if(name.equals("亥猪")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhu));
                }
                if(name.equals("子鼠")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_shu));
                }
                if(name.equals("丑牛")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_niu));
                }
                if(name.equals("寅虎")){
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_hu));
                }

               ((TextView)view.findViewById(R.id.text_zodiac_name)).setText(result_Zodiac.getName());
                ((TextView)view.findViewById(R.id.text_zodiac_years)).setText(result_Zodiac.getYears());
                ((TextView)view.findViewById(R.id.text_zodiac_fw)).setText(result_Zodiac.getFw());
                ((TextView)view.findViewById(R.id.text_zodiac_sc)).setText(result_Zodiac.getSc());
                ((TextView)view.findViewById(R.id.text_zodiac_sz)).setText(result_Zodiac.getSz());
                ((TextView)view.findViewById(R.id.text_zodiac_xyh)).setText(result_Zodiac.getXyh());
                ((TextView)view.findViewById(R.id.text_zodiac_ys)).setText(result_Zodiac.getYs());
                ((TextView)view.findViewById(R.id.text_zodiac_sy)).setText(result_Zodiac.getSy());
                ((TextView)view.findViewById(R.id.text_zodiac_aq)).setText(result_Zodiac.getAq().replace("<br>","\n"));
                ((TextView)view.findViewById(R.id.text_zodiac_xg)).setText(result_Zodiac.getXg());
                ((TextView)view.findViewById(R.id.text_zodiac_yd)).setText(result_Zodiac.getYd());
                ((TextView)view.findViewById(R.id.text_zodiac_qd)).setText(result_Zodiac.getQd());
            }
            // Any of the three queries can send code 0, so a failed zodiac or constellation lookup
            // also hides the main values panel that code 1 showed.
            if(msg.what==0){
                linearLayout_values.setVisibility(View.GONE);
                showMsg("查询失败 请检查网络");
            }
        }
    };

    /**
     * The sign name from the birth-eight reply is sent unchanged as keyword.
     */
    public void getConstellationInfos(String conName){
        final String apiKey="YOUR_CONSTELLATION_API_KEY";
        String constellationURL="https://apis.juhe.cn/fapig/constellation/query?key="+apiKey+"&keyword="+conName;
        Log.i("---->",constellationURL.replace(apiKey,"***"));
        Util.sendOkHttpRequest(constellationURL, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json=response.body().string();
                Constellation constellation=Util.getConstellationByJsonStr(json);
                // result_Constellation is assigned before error_code is checked, so it can be
                // replaced even when the reply is then reported as a failure.
                result_Constellation=constellation.getResult();
                if(constellation.getError_code()==0){
                    handler.sendEmptyMessage(2);
                }else{
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * The keyword is year-month-day joined with hyphens, for example 2000-3-5 if the result fields
     * hold those strings.
     */
    public void getZodiacInfos(String year,String month,String day){
        final String apiKey="YOUR_ZODIAC_API_KEY";
        String zodiacURL="https://apis.juhe.cn/fapig/zodiac/query?key="+apiKey+"&keyword="+year+"-"+month+"-"+day;
        Log.i("---->",zodiacURL.replace(apiKey,"***"));
        Util.sendOkHttpRequest(zodiacURL, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json=response.body().string();
                Zodiac zodiac=Util.getZodiacByJsonStr(json);
                // As with the constellation query, the field is overwritten before the error
                // check. Code 3 is sent only when error_code is 0.
                result_Zodiac=zodiac.getResult();
                if(zodiac.getError_code()==0){
                    handler.sendEmptyMessage(3);
                }else{
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Uses getActivity as the toast context. Every call here comes from a picker callback or from
     * handler after its null-activity check.
     */
    public void showMsg(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
}
