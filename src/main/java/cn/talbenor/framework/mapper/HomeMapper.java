/*
 * Mapper contract with one select call, used by HomeService.
 */
package cn.talbenor.framework.mapper;

public interface HomeMapper {
	
	void select();
}
