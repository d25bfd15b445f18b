<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表模板数据集</title></head>
<body>
<p>表单 <input id="MBFL" value="${fn:escapeXml(MBBH)}"> 报表模板 <input id="MBID">
<button id="save" type="button">生成数据集</button> <span id="message"></span></p>
<script>
document.getElementById('save').onclick = function () {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', '${pageContext.request.contextPath}/dynamicform/wordreport/wordreportcontroller/insertdataset');
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () {
		var result = xhr.responseText ? JSON.parse(xhr.responseText) : null;
		document.getElementById('message').textContent = result && result.msg ? result.msg : '已保存';
	};
	xhr.send(JSON.stringify({ MBFL: document.getElementById('MBFL').value, MBID: document.getElementById('MBID').value, token: '${token}' }));
};
</script>
</body>
</html>
