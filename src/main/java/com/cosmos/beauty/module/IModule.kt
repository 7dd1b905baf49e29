/*
 * Lets a module put its filters on the shared chain and take them off again.
 */
package com.cosmos.beauty.module

import com.mm.beauty.filterchain.FilterChainOperator

/**
 * 渲染模块：注册时加入滤镜链，注销时离开。
 */
interface IModule {
    fun innerChainAdd(filterChainModifyOperator: FilterChainOperator)

    fun innerChainRemove(filterChainModifyOperator: FilterChainOperator)
}
