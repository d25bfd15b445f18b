<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字段权限</title><style>label{display:inline-block;width:8em}</style></head>
<body>
<form id="form"></form>
<p><button id="save" type="button">保存</button> <span id="message"></span></p>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/formauthoritycontroller/', form = document.getElementById('form');
var path = location.pathname.split('/'), xh = path[path.length - 2] === 'formauthorityedit' ? decodeURIComponent(path.pop()) : '';
['BDBZ', 'BDSM', 'BDZD', 'YHJS', 'SFYC', 'SFZD', 'SFBJ', 'SFBT'].forEach(function (name) {
	var p = form.appendChild(document.createElement('p'));
	p.appendChild(document.createElement('label')).textContent = name;
	p.appendChild(document.createElement('input')).name = name;
});
function post(url, body, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
	xhr.send(JSON.stringify(body));
}
if (xh) {
	post(base + 'getformauthority', { XH: xh }, function (json) {
		Array.prototype.forEach.call(form.elements, function (f) { f.value = json.result[f.name] == null ? '' : json.result[f.name]; });
	});
}
document.getElementById('save').onclick = function () {
	var entity = { XH: xh };
	Array.prototype.forEach.call(form.elements, function (f) { entity[f.name] = f.value; });
	post(base + 'saveformauthority', entity, function (json) {
		if (json.result) xh = json.result.XH;
		document.getElementById('message').textContent = json.code === 0 ? '已保存' : '保存失败';
	});
};
</script>
</body>
</html>
