/*
 * Marker interface for bug services; it declares no methods.
 */
package tc.service.inter;

public interface IBugService {
}
