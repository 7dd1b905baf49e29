package com.cosmos.beauty.module.beauty

import com.cosmos.beauty.module.IModule

/**
 * 美颜模块，由应用实现；注册后开启人脸检测。
 */
interface IBeautyModule : IModule
