package com.galdarel.sdk.base.info;

/** 游戏信息 */
public class GameInfo {
}
