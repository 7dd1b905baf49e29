package com.mm.beauty.mask

/**
 * 接收贴纸表情检测状态的一方（贴纸模块）。
 */
interface FaceExpressionCallback
