<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字段权限</title><style>td,th{border:1px solid #ccc;padding:2px}</style></head>
<body>
<h3 id="title" data-table="${fn:escapeXml(table)}" data-name="${fn:escapeXml(tableName)}">${fn:escapeXml(tableName)} ${fn:escapeXml(table)}</h3>
<textarea id="roles" hidden>${fn:escapeXml(deptRoles)}</textarea>
<table id="list"></table>
<p><span id="message"></span></p>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/formauthoritycontroller/';
var table = document.getElementById('title').dataset.table, tableName = document.getElementById('title').dataset.name;
var roles = JSON.parse(document.getElementById('roles').value);
var flags = { SFYC: ['ycRoles', '隐藏'], SFZD: ['zdRoles', '只读'], SFBJ: ['bjRoles', '可编辑'], SFBT: ['btRoles', '必填'] };
function post(url, body, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
	xhr.send(JSON.stringify(body));
}
function select(chosen) {
	var field = document.createElement('select');
	field.multiple = true;
	roles.forEach(function (r) {
		var option = new Option(r.label, r.value);
		option.selected = (',' + (chosen || '') + ',').indexOf(',' + r.value + ',') >= 0;
		field.add(option);
	});
	return field;
}
post(base + 'getFieldsByTable/' + encodeURIComponent(table), {}, function (json) {
	var list = document.getElementById('list'), head = list.insertRow();
	['字段', '说明'].concat(Object.keys(flags).map(function (k) { return flags[k][1]; })).forEach(function (t) {
		head.appendChild(document.createElement('th')).textContent = t;
	});
	(json.result || []).forEach(function (column) {
		var tr = list.insertRow(), fields = {};
		tr.insertCell().textContent = column.name;
		tr.insertCell().textContent = column.comments || '';
		Object.keys(flags).forEach(function (k) { fields[k] = tr.insertCell().appendChild(select(column[k])); });
		var save = tr.insertCell().appendChild(document.createElement('button'));
		save.type = 'button';
		save.textContent = '保存';
		save.onclick = function () {
			var body = { table: table, tableName: tableName, column: column.name };
			Object.keys(flags).forEach(function (k) {
				body[flags[k][0]] = Array.prototype.filter.call(fields[k].options, function (o) { return o.selected; })
					.map(function (o) { return { value: o.value }; });
			});
			post(base + 'changepower', body, function (r) { document.getElementById('message').textContent = r.msg; });
		};
	});
});
</script>
</body>
</html>
