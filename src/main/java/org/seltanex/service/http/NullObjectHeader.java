package org.seltanex.service.http;

/**
 * httpヘッダが存在しない場合のダミーオブジェクト化.
 */
class NullObjectHeader {
}
