/*
 * Sends one form-encoded POST on a background thread and reports the response body to a callback
 * on the main thread. post optionally shows a loading dialog, stores the callback and starts the
 * task. doInBackground writes the body and reads the response, and onPostExecute closes the dialog
 * and calls either onSuccess or onFail. As an AsyncTask, an instance can execute only once, so
 * each request needs a new object.
 */
package com.k9.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.k9.abstractsdk.interf.HttpResultCallback;
import com.k9.loadingview.SLoadingDlg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class InnerHttpUtil extends AsyncTask<String,Integer,String> {

    protected HttpResultCallback resultCallback;
    protected SLoadingDlg dlg;
    /**
     * Timeouts are in milliseconds: 10 s to read and 15 s to connect. Output must be enabled
     * before the body stream is requested.
     */
    protected void setHttpCommonParams(HttpURLConnection  conn){
        conn.setReadTimeout(10000); //设置读取超时时间
        conn.setConnectTimeout(15000); //设置连接超时时间
        conn.setDoInput(true); //打开输入流，以便从服务器获取数据
        conn.setDoOutput(true); //打开输出流，以便向服务器提交数据
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
    }
    /**
     * Must be called on the main thread, as AsyncTask.execute requires. A null Activity skips the
     * dialog. The arguments arrive in doInBackground as the URL followed by the data.
     */
    public void post(Activity act,String server_url,String data,HttpResultCallback resultCallback){
        if (act != null){
            dlg = new SLoadingDlg(act);
            dlg.show();
        }
        this.resultCallback = resultCallback;
        this.execute(server_url,data);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection  conn = null;
        StringBuffer resp = new StringBuffer();
        try {
            // params[0] is the URL and params[1] is the already-encoded body, which is written as
            // UTF-8.
            URL url = new URL(params[0]);
            conn = (HttpURLConnection ) url.openConnection();
            setHttpCommonParams(conn);
            conn.setRequestMethod("POST");
            conn.connect();
            BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            bw.write(params[1]);
            bw.flush();
            // Lines are joined without separators, so a multi-line body loses its line breaks. Any
            // status other than 200 is logged and yields null.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()){
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp;
                while ((temp = br.readLine()) != null){
                    resp.append(temp);
                }
                return resp.toString();
            }else{
                Log.e("网络异常","响应码:"+conn.getResponseCode());
            }
        } catch (MalformedURLException e) {
            Log.e("net error","网络地址解析错误");
        }
        catch(ProtocolException e){
            Log.e("net error","HTTP方法名设置错误");
        }
        catch (IOException e) {
            Log.e("net error","网络输出流打开失败");
        }
        finally {
            // The finally block disconnects on every path, including the successful return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        if (dlg != null){
            dlg.dismiss();
            dlg = null;
        }
        // A null or empty result counts as failure. An exception thrown by onSuccess is caught and
        // passed to onFail, so one request can trigger both calls.
        if (!TextUtils.isEmpty(result)){
            if (resultCallback != null){
                try {
                    resultCallback.onSuccess(result);
                } catch (Exception e) {
                    resultCallback.onFail(e.toString());
                    e.printStackTrace();
                }
            }
        }else{
            if (resultCallback != null){
                resultCallback.onFail("请求失败");
            }
        }
    }
}
