package com.brivarex.k.dpcs.res;

/**
 * Base type for per-response payloads; subclasses add fields.
 */
public class ResData{
    //每一个响应，都是由：  rtn  msg  data  ，三个部分组成
    // rtn是服务响应编号，0：无异常
    //data  是服务返回的数据体
}
