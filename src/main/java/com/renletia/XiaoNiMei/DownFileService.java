package com.renletia.XiaoNiMei;

/** Same job as com.RalveRix.server.DownFileService; here `file` is the full apk path. */
public class DownFileService extends com.RalveRix.server.DownFileService {
}
