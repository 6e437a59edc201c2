/*
 * Keeps secrets in a SessionStore backend by Base64-encoding each value, splitting it into chunks,
 * and storing a generation pointer under the secret's own key. Every public call takes a per-key
 * mutex and runs on the IO dispatcher. Writes first record old and new generations in a pending
 * journal, then write the chunks, then switch the pointer, then clean up. Reads follow the
 * pointer. A non-pointer raw value or a legacy `.b64` file is migrated into chunks on first read.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.storage.DesktopPaths
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.PosixFilePermissions
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class SecureChunkStore{
/**
 * Calls on the same key run one at a time, while different keys can proceed concurrently.
 */
private suspend fun<T> withIoContext(key:String,block:suspend()->T):T=keyLocks.computeIfAbsent(key){Mutex()}.withLock{withContext(Dispatchers.IO){
// For base "token", id "abc" and index 0, chunkKey gives "token.chunk.abc.0".
block()}};private data class Generation(val id:String,val count:Int){
val key:String get()="$chunkPrefix$id:$count";fun chunkKey(base:String,i:Int)="$base.chunk."+"$id.$i"};private fun storageDirectory():Path=
DesktopPaths.secretsDir
private fun chunkPath(key:String):Path=storageDirectory().resolve("$key.b64")

suspend fun readSecret(key:String):String?=withIoContext(key){
// A missing or non-pointer raw value means legacy data. The legacy file wins over the raw value
// when it exists.
val raw=readRaw(key);val generation=raw?.let(::parseGeneration);if(generation==null){val path=chunkPath(key);
val legacy=if(Files.exists(path,LinkOption.NOFOLLOW_LINKS)){check(Files.isRegularFile(path,LinkOption.NOFOLLOW_LINKS)){"Invalid legacy token file"};
Files.newInputStream(path,LinkOption.NOFOLLOW_LINKS).bufferedReader(Charsets.UTF_8).use{reader->reader.readText()}.trim().let(::decodeSafe)}else raw?.let(::decodeSafe);
// Migrating rewrites the legacy value as chunks. A chunked read also deletes any leftover legacy
// file.
legacy?.let{writeChunks(key,it,raw)};legacy}else{readChunks(key,generation).also{Files.deleteIfExists(chunkPath(key))}}};
suspend fun writeSecret(key:String,value:String)=withIoContext(key){writeChunks(key,value,readRaw(key))};suspend fun deleteSecret(key:String)=withIoContext(key){
// The current generation is journalled before the pointer is deleted, so cleanup can find and
// remove its chunks.
readRaw(key)?.let(::parseGeneration)?.let{generation->writeAndVerify(pendingKey(key),generation.key)};Files.deleteIfExists(chunkPath(key));deleteRaw(key);cleanupStaleGenerations(key)}

// Journal the previous and new generations first so an interrupted write can be cleaned up later; the key switches to the new generation only after every chunk is verified.
private suspend fun writeChunks(key:String,value:String,legacy:String?){
// A 6,000-character encoding yields chunks of 2,800, 2,800 and 400, so count is 3.
val encoded=Base64.getEncoder().encodeToString(value.encodeToByteArray());val chunks=encoded.chunked(CHUNK_SIZE)
require(chunks.size<=MAX_CHUNKS){"Secure value exceeds Keychain storage limit"};val generation=Generation(UUID.randomUUID().toString(),chunks.size)
writeAndVerify(pendingKey(key),listOfNotNull(legacy?.let(::parseGeneration),generation).joinToString("|"){it.key})
// If this stops before the pointer switches, the old value stays readable and the journal lets the
// next write or delete remove the partial chunks.
chunks.forEachIndexed{i,chunk->writeAndVerify(generation.chunkKey(key,i),chunk)};writeAndVerify(key,generation.key);Files.deleteIfExists(chunkPath(key));cleanupStaleGenerations(key)}

private fun pendingKey(key:String)="$key.pending-generations"
/**
 * Without a journal there is nothing to clean. A malformed entry throws and leaves the journal in
 * place.
 */
private suspend fun cleanupStaleGenerations(key:String){val pending=readRaw(pendingKey(key))?:return
val generations=pending.split('|').map{parseGeneration(it)?:error("Invalid Keychain journal")};val current=readRaw(key)?.let(::parseGeneration)
// The current pointer's generation is spared. The journal is deleted only after every stale chunk
// set is removed.
generations.distinct().filter{it!=current}.forEach{deleteChunks(key,it)};deleteRaw(pendingKey(key))}

/**
 * Any missing chunk or invalid UTF-8 makes the whole read fail.
 */
private suspend fun readChunks(key:String,generation:Generation):String=buildString{repeat(generation.count){i->
append(readRaw(generation.chunkKey(key,i))?:error("Incomplete Keychain value"))}}.let{Base64.getDecoder().decode(it).decodeToString(throwOnInvalidSequence=true)}
/**
 * Reading the value back confirms the backend stored exactly this string before the next step
 * depends on it.
 */
private suspend fun writeAndVerify(key:String,value:String){openBackend().write(key,value);check(readRaw(key)==value){"Secure storage write verification failed"}}
private suspend fun deleteChunks(key:String,generation:Generation){repeat(generation.count){deleteRaw(generation.chunkKey(key,it))}}
/**
 * Unprefixed values return null and are treated as legacy. Prefixed but malformed values throw.
 */
private fun parseGeneration(value:String):Generation?{if(!value.startsWith(chunkPrefix))return null;val parts=value.removePrefix(chunkPrefix).split(':');check(parts.size==2){"Invalid Keychain generation"}
// Round-tripping through UUID rejects non-canonical ids, and count must lie in 0..512.
val id=UUID.fromString(parts[0]).toString();val count=parts[1].toInt();check(id==parts[0]&&count in 0..MAX_CHUNKS){"Invalid Keychain generation"};return Generation(id,count)}
private suspend fun readRaw(key:String):String?=openBackend().read(key)
private suspend fun deleteRaw(key:String)=openBackend().delete(key)
/**
 * Double-checked locking opens one backend, which all instances share through the companion.
 */
private suspend fun openBackend():SessionStore{backend?.let{return it};lock.withLock{backend?.let{return it}
return SessionStore.open{storageDirectory()}.also{backend=it}}}
// Falls back to the input unless it is Base64 of non-empty UTF-8 text without control characters other than tabs.
private fun decodeSafe(value:String):String=runCatching{Base64.getDecoder().decode(value).decodeToString(throwOnInvalidSequence=true)}
.getOrNull()?.takeIf{it.isNotEmpty()&&it.all{c->!(c.isISOControl()&&c!='\t')}}?:value

private companion object{
/**
 * At most 512 chunks of 2,800 characters, so 1,433,600 encoded characters.
 */
private const val CHUNK_SIZE=2_800;private const val MAX_CHUNKS=512;private const val chunkPrefix="keychain-chunks-v1:";
private val lock=Mutex();@Volatile private var backend:SessionStore?=null
private val keyLocks=ConcurrentHashMap<String,Mutex>()
fun posixAttributes(permissions:String):Array<FileAttribute<*>> =
if(FileSystems.getDefault().supportedFileAttributeViews().contains("posix"))arrayOf(PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString(permissions))) else emptyArray()
}}
