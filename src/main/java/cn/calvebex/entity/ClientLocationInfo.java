package cn.calvebex.entity;

/**
 * fileName:ClientLocationInfo
 */
public class ClientLocationInfo {
	/**
	 * Plain public data holder. Nothing here fills or checks these fields.
	 */
	public long time;
	public double latitude;
	public double longitude;
	//区
	public String district;
	//城市
	public String city;
	//省
	public String province;
	//城市编码
	public String cityCode;
	//国家
	public String country;
	//地址
	public String address;
	//地址编码
	public String addrCode;
	//定位精确距离
	public float accuracy;
	//门牌号
	public String streetNum;
	//定位方式
	public int locationType;
}
