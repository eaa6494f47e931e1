/*
 * Reads the uploaded file field. When a file was sent, it reports the original name, MIME type and
 * byte length as a success message on /upload.vm.
 */
package org.seltanex.example;

import org.seltanex.engine.Action;
import org.seltanex.engine.servlet.HttpBinary;
import org.seltanex.engine.servlet.Parameter;
import org.seltanex.engine.servlet.ResultMessage;

/** ファイルのアップロード(upload.do). */
public class UploadAction extends Action<Object> {

	@Override
	public String execution(ResultMessage result, Object form, Parameter page) throws Exception {
		HttpBinary file = page.getHttpBinary("file");
		if (file != null) {
			result.setSuccessMessage(file.getOriginalName() + " / " + file.getMimeType() + " / " + file.getLength() + " bytes");
		}
		return "/upload.vm";
	}
}
