/*
 * Declares no members; it is an empty DAO interface type.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

public interface IMcmCaseStepsBaseinfoDAO {

}
