/*
 * Sends collected GPS trace points to the server in batches and reports how each batch ended. A
 * single instance, created lazily by getInstance, keeps the context and a device id read once.
 * Each upload() call asks GpsEngineManager for up to 100 points and turns every point into a map
 * of string fields. It sends them all with one batchUpload call, then in a finally block tells
 * GpsEngineManager whether the upload succeeded. Last, it passes the flag, a description and the
 * lastId value to the listener, so setOnUploadedListener must be called before upload().
 */
package com.autonavi.smartcd.manager;

import android.content.Context;

import com.autonavi.smartcd.model.IntValue;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.TracePointInfo;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.gps.model.ReportResult;
import com.mapabc.gps.service.GpsUploadService;
import com.mapabc.gps.service.GpsUploadServiceImp;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 轨迹批量上传接口。
 */
public final class TraceUploadManager
{
  /**
   * Shared instance built by the first getInstance call; later calls return it and ignore their
   * context argument.
   */
  private static TraceUploadManager mInstance;
  /**
   * Maximum number of points fetched per upload call, so one batch carries at most this many.
   */
  private static final int RECORD_COUNT = 100;
  private Context mContext;
  /**
   * Read once in the constructor and sent as device_id with every point of every batch.
   */
  private String mDeviceId;
  /**
   * Required by upload(), which calls it once when the batch ends.
   */
  private OnUploadedListener mOnUploadedListener;
  private TraceUploadManager(Context context)
  {
    mContext = context;
    mDeviceId = DeviceUtils.getIMEI(mContext); // 移动终端设备标识，如果可以，请给出IMEI等唯一标识码
  }

  public static TraceUploadManager getInstance(Context context)
  {
    if (TraceUploadManager.mInstance == null)
    {
      TraceUploadManager.mInstance = new TraceUploadManager(context);
    }

    return TraceUploadManager.mInstance;
  }

  /** 
   * 设置批量上传结束后的回调监听器
   * @param listener     批量上传结束后的回调监听器对象
   */
  public void setOnUploadedListener(OnUploadedListener listener)
  {
    mOnUploadedListener = listener;
  }

  /** 
   * 执行上传——后台批量获取轨迹点并执行上传
   */
  public void upload()
  {
    // Checked before any work so that the finally block below can call the listener without a null
    // check.
    if (mOnUploadedListener == null)
    {
      throw new IllegalStateException(
          "Please invoke setOnUploadedListener() method first !");
    }
    
    boolean sucessful = false;
    String discription = null;
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    // Starts at -1 and is handed to getPoints; whatever value it holds when the finally block runs
    // is passed to the listener.
    IntValue lastId = new IntValue(-1);
    try
    {
      List<TracePointInfo> list = null;
      try
      {//从本地数据池获取采集的轨迹点，如果为null或为空，即本次批量上传结束。
        list = GpsEngineManager
          .getInstance(mContext).getPoints(RECORD_COUNT, lastId);
        if (list == null || list.isEmpty()){//如果轨迹点已经获取完毕
          sucessful = false;
          discription = "轨迹点获取完毕。"; //则结束批量上传流程，并设置处理结果描述信息
          // Returning here still runs the finally block, so the engine is told of a failed upload
          // and the listener gets the finished message.
          return;
        }
      }
      catch (SCException e)
      { //轨迹点的获取时执行的catch块
        e.printStackTrace();
        // list stays null here, so the batch below is skipped and the finally block reports the
        // failure.
        sucessful = false;
        discription = "轨迹点获取失败。"; //则结束批量上传流程，并设置处理结果描述信息
      } 

      if (list != null)
      {
        List<Map<String, String>> request = new ArrayList<Map<String, String>>();
        for (int i = 0; i < list.size(); i++)
        {//遍历轨迹点，转换坐标单位
          TracePointInfo pi = list.get(i);
          long millMSeconds = pi.gpsTime.getMillseconds();//时间
          Map<String, String> param = new HashMap<String, String>();//列表项
          request.add(param);      
          param.put("eid", "autonavi"); //eid参数
          param.put("custom_id", "SmartCollection");  //具体产品数据编码
          param.put("device_id", mDeviceId);  //移动终端设备IMEI
          // Time the request is built, taken per point, so points in one batch get nearly the same
          // value, unlike gps_time.
          long mSeconds = new Date().getTime();
          param.put("timestamps", String.valueOf(mSeconds)); //入库时间 //毫秒数
          param.put("reserve1", pi.userName); // 预留字段1,用户名
          // The number instance defaults to 3 fraction digits, and 6 keeps coordinate precision.
          // Locale.US: a point for the decimals whatever the phone's locale, as the server reads it.
          numberFormat.setMaximumFractionDigits(6);//经度
          // The stored value is divided by 3,600,000; for example 418,000,000 becomes 116.111111
          // after rounding to six digits.
          param.put("x", numberFormat.format(pi.lon / 3600000d));  //精确到小数点后6位
          param.put("y", numberFormat.format(pi.latit / 3600000d)); //纬度
          param.put("gps_time", String.valueOf(millMSeconds)); //GPS时间//毫秒数
          numberFormat.setMaximumFractionDigits(6); //速度
          // 3.6 is the m/s to km/h factor; a speed of 10 is sent as 36.
          param.put("speed", numberFormat.format(((double)pi.speed) * 3.6)); //精确到小数点后6位
          param.put("direction", String.valueOf(pi.direction)); //方向角
          param.put("altitude", String.valueOf(pi.altitude)); //海拔高度

          StringBuilder builder = new StringBuilder();
          // reserve2 packs receiver fields as key:value pairs, each followed by '^', for example
          // starting starnum:7^; the int casts make these fields print as numbers.
          builder.append("starnum:").append((int) pi.starNum).append('^'); 
          builder.append("accuary:").append(pi.accuary).append('^');
          builder.append("runstate:").append((int) pi.runState).append('^');
          builder.append("netstate:").append((int) pi.netState).append('^');
          param.put("reserve2", builder.toString()); // 预留字段2

          builder = new StringBuilder();
          // reserve3 uses the same key:value^ form for the nine sensor readings of the point.
          builder.append("accelerate_x:").append(pi.sensor.accelerationX).append('^');
          builder.append("accelerate_y:").append(pi.sensor.accelerationY).append('^');
          builder.append("accelerate_z:").append(pi.sensor.accelerationZ).append('^');
          builder.append("direction_x:").append(pi.sensor.directionX).append('^');
          builder.append("direction_y:").append(pi.sensor.directionY).append('^');
          builder.append("direction_z:").append(pi.sensor.directionZ).append('^');
          builder.append("gravity_x:").append(pi.sensor.gravityX).append('^');
          builder.append("gravity_y:").append(pi.sensor.gravityY).append('^');
          builder.append("gravity_z:").append(pi.sensor.gravityZ).append('^');
          param.put("reserve3", builder.toString()); // 预留字段3
        }

        // The whole list goes out in one batchUpload call, so the flag and description describe
        // all points together.
        GpsUploadService service = new GpsUploadServiceImp();
        
        ReportResult reportResult = service.batchUpload(request);  //执行批量上传操作
        sucessful = reportResult.isSucessful();  //批量上传操作返回结果
        discription = reportResult.getDiscription();//批量上传操作返回结果描述
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any other exception, from building the request or from the upload, is reported as a
      // network failure.
      sucessful = false;
      discription = "网络异常";
    }
    finally{//无论轨迹点获取出错、已获取完毕、上传成功或上传异常，批量上传操作都在此结束
      //批量上传结束后，处理自身的上传标记
      try{
        // Runs on every path past the listener check with the final flag; an SCException here is
        // only logged so the listener below is still called.
        GpsEngineManager.getInstance(mContext).notifyUpload(sucessful);
      }catch (SCException e){
        LogUtils.w(e.getMessage());
      }
      //通知外部批量上传是否成功、描述信息及轨迹点标识值
      mOnUploadedListener.onUploaded(sucessful, discription,lastId.value);
    }
  }
  
  /** 
   * 批量上传结束后的回调监听接口
   */
  public interface OnUploadedListener
  {
    /** 
     * 批量上传结束后的回调函数
     * @param sucessful      批量上传是否成功
     * @param discription    批量上传的操作结果描述信息
     * @param lastId         获取轨迹点时得到的标识值
     */
    public void onUploaded(boolean sucessful, String discription,int lastId);
  }
}
