package com.netease.pris.book.manager;

import com.netease.pris.book.model.MimeType;

/**
 * MIME处理器条目
 * <p>
 * 用于将MIME类型与处理器类关联起来。
 */
public class MimeHandlerEntry {
    /**
     * 处理器类
     */
    Class<? extends MimeHandler> handlerClass;
    
    /**
     * 输入MIME类型
     */
    public MimeType inputType;
    
    /**
     * 输出MIME类型
     */
    public MimeType outputType;
    
    /**
     * 描述信息
     */
    String desc;
    
    /**
     * 是否为首选处理器
     */
    boolean preferred;
    
    /**
     * 标签
     */
    String label;
    
    /**
     * 构造函数
     * <p>
     * 创建一个非首选的MIME处理器条目
     *
     * @param handlerClass 处理器类
     * @param inputType 输入MIME类型
     * @param outputType 输出MIME类型
     * @param desc 描述信息
     */
    public MimeHandlerEntry(Class<? extends MimeHandler>handlerClass, MimeType inputType, MimeType outputType, String desc) {
        // Delegates to the full constructor with preferred set to false and an empty label, so
        // entries built this way are never marked preferred.
        this(handlerClass,inputType,outputType,desc,false,"");
    }

    /**
     * 构造函数
     * <p>
     * 创建一个完整的MIME处理器条目
     *
     * @param handlerClass 处理器类
     * @param inputType 输入MIME类型
     * @param outputType 输出MIME类型
     * @param desc 描述信息
     * @param preferred 是否为首选处理器
     * @param label 标签
     */
    public MimeHandlerEntry(Class<? extends MimeHandler>handlerClass, MimeType inputType, MimeType outputType, String desc, boolean preferred, String label) {
        // Values are stored as given, with no null checks. Only inputType and outputType are
        // public; the rest are package-private.
        this.handlerClass = handlerClass;
        this.inputType = inputType;
        this.outputType = outputType;
        this.desc = desc;
        this.preferred = preferred;
        this.label = label;
    }

}
