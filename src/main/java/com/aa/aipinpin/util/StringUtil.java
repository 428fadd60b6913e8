/*
 * Static helpers that mask a user name with asterisks and format millisecond durations as
 * zero-padded hour, minute and second text. One of the duration formats wraps its units in HTML
 * font tags. Other helpers build candidate email addresses from a local part and convert between
 * date strings, Dates and epoch millis. No state is shared: each date method builds its own
 * SimpleDateFormat, which formats in the device's default time zone, so call order never matters.
 */
package com.aa.aipinpin.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

//用于工具类
public class StringUtil { //工具类
    public static final String TAG="StringUtil";

    /**
     * 将用户名字符串屏蔽
     * @param uname 用户名
     * @return 星号屏蔽后的字符串
     */
    public static String shielder(String uname){
        // Names shorter than four characters come back unchanged; longer ones keep their first two
        // and last two characters.
        if(uname.length()<4){
            return uname;
        }
        String head=uname.substring(0,2);
        String mid=uname.substring(2,uname.length()-2);
        String end=uname.substring(uname.length()-2,uname.length());
        // \S matches each non-whitespace character, so "abcdef" becomes "ab**ef" while spaces in
        // the middle are kept.
        mid=mid.replaceAll("\\S","*");
        return head+mid+end;
    }
    public static String getHMSfromMillis(long mill) {
        // Hours are not wrapped at 24: 3725000 ms gives 3725 s, hh 1, mm 2, ss 5, and 90000000 ms
        // gives 25 hours.
        int second = (int)(mill / 1000) ;
        int hh = second  / 60 / 60 ;
        int mm = second  / 60 % 60  ;
        int ss = second  % 60 ;
        String strHMS = "";
        if(hh < 10) {
            strHMS = "0"+hh+"<font color='#757575'>时</font>";
        }else {
            strHMS = hh+"<font color='#757575'>时</font>";
        }
        if(mm < 10) {
            strHMS += "0"+mm+"<font color='#757575'>分</font>";
        }else {
            strHMS += mm+"<font color='#757575'>分</font>";
        }
        if(ss < 10) {
            strHMS += "0"+ss+"<font color='#757575'>秒</font>";
        }else {
            strHMS += ss+"<font color='#757575'>秒</font>";
        }

        return strHMS;
    }
    /**
     * Seconds are dropped, so 3725000 ms gives "01:02".
     */
    public static String getHMfromMillis(long mill){
        int second=(int)(mill/1000);
        int mm=second/60%60;
        int hh=second/60/60;
        String strHM="";
        if(hh<10){
            strHM="0"+hh;
        }else{
            strHM=hh+"";
        }
        strHM+=":";
        if(mm<10){
            strHM+="0"+mm;
        }else{
            strHM+=mm;
        }
        return strHM;
    }
    /**
     * Hours are dropped, so 3725000 ms gives "02:05"; the seconds are padded first, then the colon
     * and minutes are prepended.
     */
    public static String getMMSSfromMillis(long mill){
        int second=(int)(mill/1000);
        int mm=second/60%60;
        int ss=second%60;
        String strMS="";
        if(ss<10){
            strMS="0"+ss;
        }else{
            strMS=ss+"";
        }
        strMS=":"+strMS;
        if(mm<10){
            strMS="0"+mm+strMS;
        }else{
            strMS=mm+strMS;
        }
        return strMS;
    }

    public static List<String> getEmialList(String emailName){
        List<String> strList=new ArrayList<>();
        // The local part must be one or more ASCII letters, digits, underscores, hyphens or CJK
        // unified ideographs; otherwise, including on an empty string, an empty list is returned
        // rather than null.
        if(!Pattern.matches("[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+",emailName)){
            Log.e(TAG, "error emailName");
            return strList;
        }
        // Nine fixed domains are appended in this order, so callers can rely on a stable list for
        // suggestions.
        strList.add(emailName+"@163.com");
        strList.add(emailName+"@qq.com");
        strList.add(emailName+"@gmail.com");
        strList.add(emailName+"@yeah.com");
        strList.add(emailName+"@126.com");
        strList.add(emailName+"@139.com");
        strList.add(emailName+"@sohu.com");
        strList.add(emailName+"@sina.com");
        strList.add(emailName+"@hotmail.com");

        return strList;
    }

    /**
     * 将服务器返回的带时区的时间转换为本地时区的时间字符串
     * @param mTimeZone 未使用
     * @param oldTime 从服务器获取到的时间
     * @return 当前时区下的时间
     * @throws ParseException 时间格式不符时
     */
    public static String  setTimeZone (TimeZone mTimeZone ,String oldTime) throws ParseException {
        // Input like "…T10:00:00.000+0800" fixes the instant through its numeric offset; df1 then
        // renders that instant in the device zone without an offset.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //格式化之后时区
        df.setTimeZone(TimeZone.getDefault());
        // Throws ParseException when the text does not match the pattern.
        Date date = df.parse(oldTime); //转换之后的Date
        String finalTime = df1.format(date);
        return finalTime;
    }
    //获取当前时间 年月日时分秒
    public static String getTimeymdhms(){
        Date date=new Date();
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=df.format(date);
        return time;
    }
    public static String getTimeymdhm(int aftday) {
        Date date = new Date();
        // 86400000 ms per day; because dur is a long, the product is computed in long, and a
        // negative aftday moves into the past.
        long dur = 60 * 60 * 24 * 1000;
        date.setTime(date.getTime() + (aftday) * dur);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = dateFormat.format(date);
        return time;
    }
    public static String getTimeNow(){
        //默认偏移了2分钟
        Date date=new Date(System.currentTimeMillis()+2*60*1000);
        // Produces the same offset-bearing shape that setTimeZone parses.
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String time=df.format(date);
        return time;
    }

    //获取时间：年月日 传Date
    public static String getTimeDate(Date date){
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        String time=df.format(date);
        return time;
    }

    //获取时间：年月日 时分 传Date
    public static String getTimeymdhm(Date date){
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time=df.format(date);
        return time;
    }
    //获取时间：年月日时分秒 传Date
    public static String getTimeymdhms(Date date){
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=df.format(date);
        return time;
    }
    //由 年月日时分秒 格式的字符串获取millis
    public static long getMillformDate(String datetime)throws ParseException  {
        // Parses in the default zone, so it inverts getTimeymdhms(Date) on the same device.
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=df.parse(datetime);
        long millis=date.getTime();
        return millis;
    }
}
