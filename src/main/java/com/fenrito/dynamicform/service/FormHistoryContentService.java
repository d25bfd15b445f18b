package com.fenrito.dynamicform.service;

/**
 * 历史记录处理
 *
 */
public class FormHistoryContentService {
}
