package org.seltanex.service.http;

/**
 * httpパラメータが存在しない場合のダミーオブジェクト化.
 */
class NullObjectParam {
}
