/*
 * One-method listener that receives a long count, num, through transferred.
 */
package almefen.ecarinsusale.utils;

public interface ProgressListener {
	public void transferred(long num);
}
