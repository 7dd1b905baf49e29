package com.mm.beauty.api

/**
 * 需要共享人脸检测器的模块；注册时由 RenderModuleManager 注入检测器。
 */
interface DetectorModule
