package com.aa.aipinpin.entity;

import java.io.Serializable;

/**
 * 微博用户信息对应的实体类
 */

public class SinaUserInfo implements Serializable {
}
