/*
 * Key/value contract: storage saves a value under a key, and recovery reads it back.
 */
package apk.lib.cache;

public interface Cacher<K,V> {
	
	public void storage(K key,V json);
	
	public V recovery(K key);

}
