/*
 * Declares an edit session: set an input file and output path, call prepare, then save with an
 * optional Runnable to run when done.
 */
package com.belraren.shortvideosdk.presenter

import java.io.File

interface Editor : FilterSupport {
    /**
     * 设置输入文件
     */
    fun setInputResource(file: File)

    /**
     * 设置输出文件位置
     */
    fun setOutputPath(path: String)

    /**
     * 准备接口，设置输入输出路径后调用
     */
    fun prepare()

    /**
     * 保存
     */
    fun save(end: Runnable? = null)

    /**
     * 重新设置编辑输入数据
     */
    fun reset()

    /**
     * 释放资源
     */
    fun release()
}
