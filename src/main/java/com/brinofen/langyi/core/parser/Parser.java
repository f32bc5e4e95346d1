package com.brinofen.langyi.core.parser;

import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.model.Document;

import java.io.InputStream;

/**
 * 接口服务解析接口
 */
public interface Parser {

    /**
     * 解析资源
     *
     * @param resource
     * @param in
     * @return
     * @throws Exception
     */
    Document doParser(Resource resource, InputStream in) throws Exception;

    /**
     * 解析
     *
     * @param in
     * @return
     * @throws Exception
     */
    Document doParser(InputStream in) throws Exception;

    /**
     * @param key
     * @param isAsynLoading
     * @param in
     * @return
     * @throws Exception
     */
    Document doParser(String key, boolean isAsynLoading, InputStream in) throws Exception;

}
