<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>表单数据管理</title>
<style>td,th{border:1px solid #ccc;padding:2px}</style>
</head>
<body>
<p>创建人 <input id="CJR"> 修改人 <input id="XGR"> 创建时间 <input id="CJSJ_MIN" type="date"> - <input id="CJSJ_MAX" type="date">
<button id="query" type="button">查询</button> <a href="edit">新增</a></p>
<table id="list"></table>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/dynamicformcontroller/', mbbh = '${mbbh}', token = '${token}';
var columns = ['XH', 'RECORDERID', 'JCJLXH', 'CJR', 'CJSJ', 'XGR', 'XGSJ'];
function post(url, body, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
	xhr.send(JSON.stringify(body));
}
function load() {
	var query = { MBBH: mbbh, pageNum: 1, pageSize: 50 };
	['CJR', 'XGR', 'CJSJ_MIN', 'CJSJ_MAX'].forEach(function (k) { query[k] = document.getElementById(k).value; });
	post(base + 'querydynamicforms', query, function (page) {
		var table = document.getElementById('list');
		table.innerHTML = '';
		var head = table.insertRow();
		columns.forEach(function (c) { head.appendChild(document.createElement('th')).textContent = c; });
		page.list.forEach(function (row) {
			var tr = table.insertRow();
			columns.forEach(function (c) { tr.insertCell().textContent = row[c] == null ? '' : row[c]; });
			var cell = tr.insertCell();
			cell.innerHTML = '<a href="detail?XH=' + encodeURIComponent(row.XH) + '">查看</a> <a href="edit?XH='
				+ encodeURIComponent(row.XH) + '">修改</a> <button type="button">删除</button>';
			cell.querySelector('button').onclick = function () {
				post(base + 'deletedynamicform', { token: token, models: [{ XH: row.XH }] }, load);
			};
		});
	});
}
document.getElementById('query').onclick = load;
load();
</script>
</body>
</html>
