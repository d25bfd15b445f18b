<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单权限配置</title></head>
<body>
<textarea id="tables" hidden>${fn:escapeXml(tables)}</textarea>
<ul id="list"></ul>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/formauthoritycontroller/formauthoritylist';
JSON.parse(document.getElementById('tables').value).forEach(function (t) {
	var link = document.getElementById('list').appendChild(document.createElement('li')).appendChild(document.createElement('a'));
	link.href = base + '?table=' + encodeURIComponent(t.table) + '&tableName=' + encodeURIComponent(t.tableName || '');
	link.textContent = (t.tableName || '') + ' ' + t.table;
});
</script>
</body>
</html>
