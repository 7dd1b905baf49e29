package com.mm.beauty.filterchain

/**
 * 模块看到的滤镜链；其实例同时是 FaceDetectSingleLineGroup 与 FilterChainHolder。
 */
interface FilterChainOperator
