<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>表单记录</title>
<style>td,th{border:1px solid #ccc;padding:2px}</style>
</head>
<body>
<textarea id="model" hidden>${fn:escapeXml(modelJSON)}</textarea>
<table id="list"></table>
<p><button id="previous" type="button">&lt;</button> <span id="page"></span> <button id="next" type="button">&gt;</button>
<a href="${pageContext.request.contextPath}/dynamicform/viewresolvercontroller/render/${bbxh}">新增</a></p>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/', bbxh = '${bbxh}', pageNum = 1, pages = 1;
var model = JSON.parse(document.getElementById('model').value), columns = [];
(function collect(elements) {
	elements.forEach(function (e) {
		if (e.type === 'group') collect(e.child);
		else if (e.dbcolum && e.type !== 'dynagroup') columns.push(e);
	});
})(model.child);
function load() {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', base + 'viewresolverlistcontroller/findlist');
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () {
		var page = JSON.parse(xhr.responseText), table = document.getElementById('list');
		table.innerHTML = '';
		var head = table.insertRow();
		columns.forEach(function (c) { head.appendChild(document.createElement('th')).textContent = c.label; });
		page.list.forEach(function (row) {
			var tr = table.insertRow();
			columns.forEach(function (c) { tr.insertCell().textContent = row[c.dbcolum] == null ? '' : row[c.dbcolum]; });
			var link = tr.insertCell().appendChild(document.createElement('a'));
			link.href = base + 'viewresolvercontroller/render/' + bbxh + '?recordId=' + encodeURIComponent(row[model.primarykey]);
			link.textContent = '编辑';
		});
		pages = page.pages || 1;
		document.getElementById('page').textContent = pageNum + '/' + pages;
	};
	xhr.send(JSON.stringify({ bbxh: bbxh, pageNum: pageNum, pageSize: 10 }));
}
document.getElementById('previous').onclick = function () { if (pageNum > 1) { pageNum--; load(); } };
document.getElementById('next').onclick = function () { if (pageNum < pages) { pageNum++; load(); } };
load();
</script>
</body>
</html>
