package com.telsavan.common.pojo;

/**
 * Holds one adapter's address settings as plain strings; nothing is validated here.
 */
public class IpInfo
{
    private String cls_Ip;            //The IP address resolved for the adapter
    private String cls_Mask;        //The subnet mask for the IP and adapter
    private String cls_Gateway;     //The default gateway for the adapter
    private int cls_GatewayMetric;  //The default gateway metric for the adapter

    public void setIp(String ip) { cls_Ip = ip; }
    public String getIp() { return cls_Ip; }

    public void setMask(String mask) { cls_Mask = mask; }
    public String getMask() { return cls_Mask; }

    public void setGateway(String gateway) { cls_Gateway = gateway; }
    public String getGateway() { return cls_Gateway; }

    /**
     * The metric is 0 until set.
     */
    public void setGatewayMetric(int metric) { cls_GatewayMetric = metric; }
    public int getGatewayMetric() { return cls_GatewayMetric; }

}
