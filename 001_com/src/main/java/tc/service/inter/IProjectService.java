/*
 * Empty interface implemented by ProjectServiceImpl; it declares no methods.
 */
package tc.service.inter;

public interface IProjectService {
}
