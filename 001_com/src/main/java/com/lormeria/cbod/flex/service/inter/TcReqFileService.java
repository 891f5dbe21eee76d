package com.lormeria.cbod.flex.service.inter;

/** 需求文件服务: 实现 TcReqFileServiceImpl 提供需求状态和优先级的显示名 (静态方法) */
public interface TcReqFileService {
}
