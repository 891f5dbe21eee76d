package com.ralrivo.tc.dao;

/**
 * IDataDictDao(返回数据字典操作，暂时不定义） 
 */
public interface IDataDictDao extends IDAO{

	/**
	 * 
	 * storeDataDict(存储数据字典) 
	 * @return 是否成功
	 */
	abstract public boolean storeDataDict();

}
